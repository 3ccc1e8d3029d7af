/*
 * Keeps the message log in memory: flush, without calling the parent's flush, copies the buffered
 * text into finalTrace for the getter.
 */
package msh.pm.admin.tree.rulestester;

import java.util.Optional;

import lombok.Getter;

import msh.app.lib.log.MessageTextLogCreator;

@Getter
public class RulesTesterMessageLogCreator extends MessageTextLogCreator {

	private String finalTrace;

	public RulesTesterMessageLogCreator() {
		super(null);
	}

	@Override
	public void flush(String filename) {
		// A null buffer gives an empty trace; the filename is ignored.
		finalTrace = Optional.ofNullable(sb).map(StringBuffer::toString).orElse("");
	}
}
