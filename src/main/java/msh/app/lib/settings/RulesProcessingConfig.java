package msh.app.lib.settings;

import java.io.Serializable;
import java.util.EnumSet;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * Which kinds of rules the server processes; a kind switched off is skipped as a whole.
 */
@EqualsAndHashCode
@ToString
public class RulesProcessingConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The kinds switched off; the getter lets the settings be written as JSON.
	 */
	@Getter
	private final EnumSet<RuleType> disabled = EnumSet.noneOf(RuleType.class);

	public static RulesProcessingConfig allEnabled() {
		return new RulesProcessingConfig();
	}

	public boolean isEnabled(RuleType type) {
		return !disabled.contains(type);
	}

	public void setEnabled(RuleType type, boolean enabled) {
		if (enabled) {
			disabled.remove(type);
		} else {
			disabled.add(type);
		}
	}
}
