/*
 * An IRule type for policy rule groups that redeclares getId.
 */
package msh.app.lib.policyrules;

import msh.app.lib.iface.IRule;

public interface IPolicyRulesGroup extends IRule {
	@Override
	String getId();
}
