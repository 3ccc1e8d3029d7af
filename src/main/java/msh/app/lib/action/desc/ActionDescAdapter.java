/*
 * Base for action descriptions. It holds nested actions, conditions, exceptions, the next-action
 * setting, an active flag, name, description, scheduler and rule id, with plain getters and
 * setters. The copy constructor builds new collections and a new scheduler from any IActionDesc.
 * clone always throws here, so subclasses that can be copied override it. Nested collection copies
 * call clone on each element.
 */
package msh.app.lib.action.desc;

import java.util.ArrayList;

import msh.app.lib.AbstractDescDisplayable;
import msh.app.lib.AnyOrAllType;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.action.iface.IActionDescCollection;
import msh.app.lib.req.ReqDescCollection;
import msh.app.lib.req.desc.SchedulerReqDesc;
import msh.app.lib.req.iface.IReqDescCollection;
import msh.app.lib.timezone.TimeZonesService;
import msh.lib.base.iface.IContext;

public abstract class ActionDescAdapter extends AbstractDescDisplayable implements IActionDesc {

    private static final long serialVersionUID = 8175700411689203335L;

    protected IActionDescCollection actions = new ActionDescCollection();
    /**
     * Conditions default to ALL and exceptions to ANY, and both start empty.
     */
    protected IReqDescCollection conditions = new ReqDescCollection(AnyOrAllType.ALL);
    protected IReqDescCollection exceptions = new ReqDescCollection(AnyOrAllType.ANY);
    protected NextActionDesc next = new NextActionDesc(true, true);
    protected boolean active = true;
    protected String name;
    protected String description;
    /**
     * By default the scheduler is always on, with an empty custom-entry list and the default time
     * zone.
     */
    protected SchedulerReqDesc schedulerReqDesc = SchedulerReqDesc.builder()
            .alwaysOn(true)
            .customEntries(new ArrayList<>())
            .timeZone(TimeZonesService.getDefaultTimeZone())
            .build();
    private String actionRuleId;

    public ActionDescAdapter() {

    }

    /**
     * Nested actions are copied by cloning each element, and the next action is cloned. The
     * scheduler is rebuilt from the source's three values. actionRuleId is not copied, so the copy
     * starts with none. Any element whose clone throws makes the whole copy fail with
     * CloneNotSupportedException.
     */
    public ActionDescAdapter(IActionDesc oth) throws CloneNotSupportedException {
        name = oth.getActionName();
        description = oth.getActionDescription();
        setActions(new ActionDescCollection(oth.getActions()));
        setActive(oth.isActive());
        setConditions(new ReqDescCollection(oth.getConditions()));
        setExceptions(new ReqDescCollection(oth.getExceptions()));
        setNextAction(oth.getNextAction().clone());

        SchedulerReqDesc othScheduler = oth.getScheduler();
        setScheduler(SchedulerReqDesc.builder()
                .alwaysOn(othScheduler.alwaysOn())
                .customEntries(othScheduler.customEntries())
                .timeZone(othScheduler.timeZone())
                .build());
    }

    @Override
    public ActionDescAdapter clone() throws CloneNotSupportedException {
        // A subclass that does not override this cannot be copied, and copying an
        // ActionDescCollection that holds it throws.
        throw new CloneNotSupportedException();
    }

    @Override
    public IActionDescCollection getActions() {
        return actions;
    }

    @Override
    public void setActions(IActionDescCollection col) {
        actions = col;
    }

    @Override
    public IReqDescCollection getConditions() {
        return conditions;
    }

    @Override
    public void setConditions(IReqDescCollection col) {
        conditions = col;
    }

    @Override
    public IReqDescCollection getExceptions() {
        return exceptions;
    }

    @Override
    public void setExceptions(IReqDescCollection col) {
        exceptions = col;
    }

    @Override
    public int compareTo(IActionDesc other) {
        // Every pair compares equal, so a stable sort keeps the existing order of descriptions.
        return 0;
    }

    @Override
    public NextActionDesc getNextAction() {
        return next;
    }

    public void setNextAction(NextActionDesc act) {
        next = act;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    public void setActive(boolean val) {
        active = val;
    }

    @Override
    public String getDisplayName() {
        return getActionName();
    }

    @Override
    public String getDisplayValue(IContext context) {
        // No display value by default; subclasses supply their own.
        return null;
    }

    @Override
    public String getActionName() {
        return name;
    }

    public void setActionName(String name) {
        this.name = name;
    }

    @Override
    public String getActionDescription() {
        return description;
    }

    public void setActionDescription(String desc) {
        description = desc;
    }

    @Override
    public SchedulerReqDesc getScheduler() {
        return schedulerReqDesc;
    }

    @Override
    public void setScheduler(SchedulerReqDesc scheduler) {
        schedulerReqDesc = scheduler;
    }

    @Override
    public String getActionRuleId() {
        return actionRuleId;
    }

    @Override
    public void setActionRuleId(String actionRuleId) {
        this.actionRuleId = actionRuleId;
    }
}
