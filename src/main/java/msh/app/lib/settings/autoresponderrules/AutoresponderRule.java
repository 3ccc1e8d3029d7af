/*
 * Autoresponder rule built on Rule: the next action is also exposed as the next rule, and the
 * action list is expected to hold one autoreply message action that can be found, created on
 * demand, or replaced.
 */
package msh.app.lib.settings.autoresponderrules;

import msh.app.lib.Rule;
import msh.app.lib.action.desc.AutoreplyMessageActionDesc;
import msh.app.lib.action.desc.NextActionDesc;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.autoresponderrules.IAutoresponderRule;

public class AutoresponderRule extends Rule implements IAutoresponderRule {
	private static final long serialVersionUID = 3765013435285486553L;

	public AutoresponderRule() {
		super();
	}

	public AutoresponderRule(String name) {
		super(name);
	}

	public AutoresponderRule(IAutoresponderRule oth) throws CloneNotSupportedException {
		super(oth);
	}

	@Override
	public AutoresponderRule clone() throws CloneNotSupportedException {
		return new AutoresponderRule(this);
	}

	@Override
	public NextActionDesc getNextRule() {
		return getNextAction();
	}
	
	public void setNextRule(NextActionDesc nextRule) {
		setNextAction(nextRule);
	}
	
	@Override
	public AutoreplyMessageActionDesc getAutoreplyMessageAction() {
		for (IActionDesc action : actions) {
			if (action instanceof AutoreplyMessageActionDesc)
				return (AutoreplyMessageActionDesc) action;
		}

		// if action is not set - create it and add to action collection
		AutoreplyMessageActionDesc desc = new AutoreplyMessageActionDesc();
		actions.add(desc);

		return desc;
	}

	/**
	 * Removes only the first autoreply action found and always appends the new one at the end, so
	 * the action's position in the list can change.
	 */
	public void setAutoreplyMessageAction(AutoreplyMessageActionDesc desc) {
		int at = -1;
		
		for (int index=0; index < actions.size(); index++) {
			IActionDesc action = actions.getAt(index);
			if (action instanceof AutoreplyMessageActionDesc) {
				at = index;
				break;
			}
		}
		
		if (at != -1)
			actions.removeAt(at);
		
		actions.add(desc);
	}
}
