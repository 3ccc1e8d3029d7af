/*
 * Walks a tree of action descriptions for one message and returns the leaf actions that apply. For
 * each active node it runs the subclass hook, then the exceptions and conditions through the
 * subclass's requirement processor, and for rules the scheduler against the message's sent date.
 * Only then does it recurse into the children in collection order. A rule node writes its id under
 * RULEID in the shared environment context, that id is saved before each child and put back after,
 * and every collected leaf is a clone stamped with it. Whether siblings continue after a child is
 * decided by that child's next settings.
 */
package msh.app.lib.action.processor;

import java.time.ZonedDateTime;
import java.util.Objects;
import java.util.Optional;

import msh.app.lib.Message;
import msh.app.lib.action.desc.ActionDescCollection;
import msh.app.lib.action.desc.NextActionDesc;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.action.iface.IActionDescCollection;
import msh.app.lib.iface.IRule;
import msh.app.lib.log.iface.IMessageProcessingTrace;
import msh.app.lib.req.iface.IReqDescCollection;
import msh.app.lib.req.iface.IReqProcessor;
import msh.app.lib.req.scheduler.SchedulerReq;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IEnvContext;

/**
 * Procesor akcji.
 * Przechodzi przez drzewo akcji i zbiera pasujące akcje (liście).
 *
 * <p>Dla każdej aktywnej akcji sprawdzane są wyjątki i warunki, a dla reguł harmonogram.
 * Zagnieżdżone akcje przetwarzane są rekurencyjnie; po każdej z nich o przejściu do następnej
 * decyduje next.if_applied (gdy zebrano akcje) lub next.if_not_applied (gdy nie zebrano).
 */
public abstract class ActionProcessor {

    protected final Message message;
    protected final IContext context;
    protected IMessageProcessingTrace logger;

    public ActionProcessor(IContext context, Message message) {
        this.context = context;
        this.message = message;
        // Null when the context holds no trace; info then does nothing.
        this.logger = (IMessageProcessingTrace) context.get(IMessageProcessingTrace.class);
    }

    /**
     * Przetwarza pojedynczą akcję.
     */
    public IActionDescCollection proceed(IActionDesc action) {
        return proceed(null, action);
    }

    /**
     * Recursive step. parentName is the quoted path of enclosing named actions, or null at the top
     * and below an unnamed action. The result is a new collection, left empty whenever this node
     * is skipped.
     */
    private IActionDescCollection proceed(String parentName, IActionDesc action) {

        if (action.getActionName() != null) {

            if (parentName != null && !parentName.isEmpty()) {
                info(String.format("--> Analyzing: %s:'%s'", parentName, action.getActionName()));
            } else {
                info(String.format("--> Analyzing: '%s'", action.getActionName()));
            }
        }

        ActionDescCollection result = new ActionDescCollection();

        if (!action.isActive()) {
            info("Not active. Skipping processing.");
            return result;
        }

        // Set before any check, so a rule's id is current for the rest of this call and for its
        // children.
        setCurrentRuleId(action);

        IReqProcessor proc = getReqProcessorInstance();

        // Subclass hook: true skips the action before any configured exception is evaluated.
        boolean customExceptionsMatched = checkCustomExceptions(action);

        if (customExceptionsMatched) {
            info("Custom exceptions match.");
            return result;
        }

        IReqDescCollection exceptions = action.getExceptions();

        if (exceptions != null && !exceptions.isEmpty()) {
            info(String.format("> Checking exceptions (%d).", exceptions.size()));

            proc.proceed(exceptions);

            // Exceptions default to any: only state ALL requires every exception to match, and any
            // other state stops on a single match.
            switch (exceptions.getConditionState()) {

                case ALL:
                    if (proc.isAllMatched()) {
                        info("Exceptions match (type:all).");
                        return result;
                    } else {
                        break;
                    }

                default:
                    if (proc.isAnyMatched()) {
                        info("Exceptions match (type:any).");
                        return result;
                    } else {
                        break;
                    }
            }
            info(String.format("Exceptions do not match (type:%s).", exceptions.getConditionState().toString()));
        }

        IReqDescCollection conditions = action.getConditions();

        if (conditions != null && !conditions.isEmpty()) {

            info(String.format("> Checking conditions (%d).", conditions.size()));

            proc.proceed(conditions);

            // Conditions default to all: only state ANY accepts a single match, and any other
            // state needs every condition to match.
            switch (conditions.getConditionState()) {

                case ANY:
                    if (!proc.isAnyMatched()) {
                        info("Conditions do not match (type:any).");
                        return result;
                    } else {
                        break;
                    }

                default:
                    if (!proc.isAllMatched()) {
                        info("Conditions do not match (type:all).");
                        return result;
                    } else {
                        break;
                    }
            }
            info(String.format("Conditions match (type:%s).", conditions.getConditionState().toString()));
        }

        // Only rules carry a schedule. A rule whose schedule rejects the message's sent date
        // yields nothing, nested actions included.
        if (action instanceof IRule) {

            ZonedDateTime sentDate = message.getSentDate();

            SchedulerReq schedulerReq = new SchedulerReq(context, sentDate);
            if (!schedulerReq.proceed(action.getScheduler())) {
                return result;
            }

        }

        IActionDescCollection innerActions = action.getActions();

        if (Objects.isNull(innerActions) || innerActions.isEmpty()) {

            // The top-level action (parentName null) and rules are never returned themselves; only
            // leaves below a named parent are. Cloning leaves the shared description untouched
            // while the copy is stamped with the current rule id. If cloning fails, the exception
            // is logged and the leaf is dropped.
            if (Objects.nonNull(parentName) && !(action instanceof IRule)) {
                try {
                    IActionDesc clonedAction = action.clone();
                    clonedAction.setActionRuleId(getCurrentRuleId());
                    result.add(clonedAction);
                } catch (CloneNotSupportedException e) {
                    Optional.ofNullable(logger).ifPresent(l -> l.exception(e));
                }
            }
            return result;
        }

        for (IActionDesc innerAction : innerActions) {

            String pName = null;

            // Example: parentName "'R1'" and name "A" give "'R1':'A'". With no parentName the path
            // is just "'A'". An unnamed action passes null, so its direct leaf children are not
            // collected.
            if (action.getActionName() != null) {

                pName = String.format("%s:'%s'", parentName, action.getActionName());

                if (parentName == null || parentName.isEmpty()) {
                    pName = String.format("'%s'", action.getActionName());
                }

            }

            // A child rule overwrites RULEID. Restoring it keeps later siblings stamped with this
            // node's rule id. When no id was set before, nothing is restored and the child's id
            // stays.
            String enclosingRuleId = getCurrentRuleId();
            IActionDescCollection matchedActions = proceed(pName, innerAction);
            restoreRuleId(enclosingRuleId);
            result.addAll(matchedActions);



            // Inactive children never affect whether siblings continue.
            if (!innerAction.isActive()) {
                continue;
            }

            // isAtLeasOneActionActive treats a null getActions collection as having no active
            // actions.
            boolean atLeasOneActionIsActive = isAtLeasOneActionActive(innerAction);

            // Evaluated before the next check so that the applied or not-applied line is logged
            // even for leaves. Here, applied means the child yielded at least one leaf.
            boolean canGoNext = goNext(innerAction.getNextAction(), innerAction.getActionName(), !matchedActions.isEmpty());

            // A child with no active children of its own, such as a leaf, never stops the loop,
            // whatever its next settings. Only a node with active children and a stopping setting
            // breaks out, dropping the remaining siblings.
            if (!atLeasOneActionIsActive) {
                continue;
            }

            if (!canGoNext) {
                break;
            }

        }

        return result;
    }

    /**
     * Returns null when the context has no environment or no RULEID entry.
     */
    private String getCurrentRuleId() {
        return Optional.ofNullable(context.get(IEnvContext.class))
                .map(IEnvContext.class::cast)
                .map(env -> env.get("RULEID"))
                .orElse(null);
    }

    /**
     * Non-rule actions leave the current id as it is, so leaves inherit the id of the nearest
     * enclosing rule.
     */
    private void setCurrentRuleId(IActionDesc action) {
        if (action instanceof IRule rule) {
            Optional.ofNullable(context.get(IEnvContext.class))
                    .map(IEnvContext.class::cast)
                    .ifPresent(env -> env.put("RULEID", rule.getId()));
        }
    }

    private void restoreRuleId(String ruleId) {
        if (ruleId != null) {
            Optional.ofNullable(context.get(IEnvContext.class))
                    .map(IEnvContext.class::cast)
                    .ifPresent(env -> env.put("RULEID", ruleId));
        }
    }

    private boolean isAtLeasOneActionActive(IActionDesc innerAction) {
        IActionDescCollection actions = innerAction.getActions();
        if (actions == null) {
            return false;
        }
        for (IActionDesc action : actions) {
            if (action.isActive()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false to stop the sibling loop. When leaves were collected, isIfApplied decides;
     * otherwise isIfNotApplied decides. The name is logged only when present.
     */
    private boolean goNext(NextActionDesc next, String actionName, boolean matchedActions) {
        if (matchedActions) {
            if (!next.isIfApplied()) {
                if (actionName != null) {
                    info(String.format("'%s' applied. Stopping processing.", actionName));
                }
                return false;
            } else {
                if (actionName != null) {
                    info(String.format("'%s' applied. Continue processing.", actionName));
                }
            }
        } else {
            if (!next.isIfNotApplied()) {
                if (actionName != null) {
                    info(String.format("'%s' not applied. Stopping processing.", actionName));
                }
                return false;
            } else {
                if (actionName != null) {
                    info(String.format("'%s' not applied. Continue processing.", actionName));
                }
            }
        }
        return true;
    }

    protected void info(String format, Object... arguments) {
        if (this.logger == null) return;
        this.logger.info(format, arguments);
    }

    /**
     * One instance is taken per node and used for both exceptions and conditions. Its matched
     * state is therefore read right after each proceed call, before the next one.
     */
    protected abstract IReqProcessor getReqProcessorInstance();

    // Hook dla klas potomnych
    protected boolean checkCustomExceptions(IActionDesc action) {
        return false;
    }
}
