/*
 * Autoresponder rule that exposes the next-rule descriptor and the autoreply message action
 * descriptor alongside the IRule contract.
 */
package msh.app.lib.autoresponderrules;

import msh.app.lib.action.desc.AutoreplyMessageActionDesc;
import msh.app.lib.action.desc.NextActionDesc;
import msh.app.lib.iface.IRule;

public interface IAutoresponderRule extends IRule {
	NextActionDesc getNextRule();

	AutoreplyMessageActionDesc getAutoreplyMessageAction();
}
