/*
 * The full set of autoresponder rules, kept as the action list of an ActionDescAdapter, with a
 * copy constructor used by clone and a fixed display name.
 */
package msh.app.lib.settings.autoresponderrules;

import msh.app.lib.action.desc.ActionDescAdapter;
import msh.app.lib.autoresponderrules.IAutoresponderRules;

public class AutoresponderRules extends ActionDescAdapter implements IAutoresponderRules {
	private static final long serialVersionUID = -890374758413442026L;

	public AutoresponderRules() {
		super();
	}
	
	public AutoresponderRules(IAutoresponderRules oth) throws CloneNotSupportedException {
		super(oth);
	}

	@Override
	public AutoresponderRules clone() throws CloneNotSupportedException {
		return new AutoresponderRules(this);
	}
	
	@Override
	public String getActionName() {
		return "Autoresponder Rules";
	}

}
