/*
 * Holds the disclaimer rules as the action list inherited from ActionDescAdapter, under the fixed
 * action name "Disclaimer Rules". clone goes through the copy constructor, so how deep the copy
 * goes depends on ActionDescAdapter.
 */
package msh.app.lib.settings.disclaimerrules;

import msh.app.lib.action.desc.ActionDescAdapter;
import msh.app.lib.disclaimerrules.IDisclaimerRules;

public class DisclaimerRules extends ActionDescAdapter implements IDisclaimerRules {

    private static final long serialVersionUID = -516699728377034484L;

    public DisclaimerRules() {
        super();
    }

    public DisclaimerRules(IDisclaimerRules oth) throws CloneNotSupportedException {
        super(oth);
    }

    @Override
    public String getActionName() {
        return "Disclaimer Rules";
    }

    @Override
    public DisclaimerRules clone() throws CloneNotSupportedException {
        return new DisclaimerRules(this);
    }
}
