/*
 * Holds a named policy rules group whose rules sit in the inherited action list; its name serves
 * as both action name and display name. Each instance takes an id from GuidHelper.random12 when
 * created. The copy constructor that clone uses does not copy that id, so a clone gets a new one
 * unless setId is called.
 */
package msh.app.lib.settings.policyrules;

import msh.app.lib.action.desc.ActionDescAdapter;
import msh.app.lib.action.desc.ActionDescCollection;
import msh.app.lib.policyrules.IPolicyRulesGroup;
import msh.app.lib.req.ReqDescCollection;
import msh.lib.base.helpers.GuidHelper;

public class PolicyRulesGroup extends ActionDescAdapter implements IPolicyRulesGroup {
    private static final long serialVersionUID = 5848239395452134974L;
    private String name;
    private String id = GuidHelper.random12();

    public PolicyRulesGroup() {
        super();
    }

    public PolicyRulesGroup(final String name) {
        super();
        this.name = name;
    }

    /**
     * The other group must have a non-null next action, because clone is called on it. Its
     * actions, conditions and exceptions are wrapped in new collections.
     */
    public PolicyRulesGroup(final IPolicyRulesGroup oth) throws CloneNotSupportedException {
        super();
        this.name = oth.getActionName();
        this.setActions(new ActionDescCollection(oth.getActions()));
        this.setActive(oth.isActive());
        this.setConditions(new ReqDescCollection(oth.getConditions()));
        this.setExceptions(new ReqDescCollection(oth.getExceptions()));
        this.setNextAction(oth.getNextAction().clone());
    }

    @Override public String getActionName() {
        return this.name;
    }

    @Override public void setActionName(final String name) {
        this.name = name;
    }

    @Override public String getId() {
        return this.id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    @Override public PolicyRulesGroup clone() throws CloneNotSupportedException {
        return new PolicyRulesGroup(this);
    }

    @Override public String getDisplayName() {
        return this.getActionName();
    }

}
