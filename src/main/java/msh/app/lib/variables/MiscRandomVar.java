/*
 * Groups the random placeholders: one child picks from an integer range and one picks from a list.
 */
package msh.app.lib.variables;

import msh.app.lib.variables.iface.AbstractVariable;

public class MiscRandomVar extends AbstractVariable {
	public static final String PLACEHOLDER = "random";

	public MiscRandomVar() {
		super.add(new MiscRandomIntegersVar());
		super.add(new MiscRandomValuesVar());
	}

	@Override
	public String getName() {
		return PLACEHOLDER;
	}
}
