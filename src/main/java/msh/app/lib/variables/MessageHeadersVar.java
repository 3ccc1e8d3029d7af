/*
 * Groups the header placeholders under headers; its only child reports the header count.
 */
package msh.app.lib.variables;

import msh.app.lib.variables.iface.AbstractVariable;

/**
 * message.headers.
 */
public class MessageHeadersVar extends AbstractVariable {
	public static final String PLACEHOLDER = "headers";

	public MessageHeadersVar() {
		super.add(new MessageHeadersCountVar());
	}

	@Override
	public String getName() {
		return PLACEHOLDER;
	}
}
