package msh.app.lib.action.iface;

import java.io.Serializable;

import msh.app.lib.action.desc.NextActionDesc;
import msh.app.lib.req.desc.SchedulerReqDesc;
import msh.app.lib.req.iface.IReqDescCollection;
import msh.lib.base.iface.ICloneable;

/**
 * Interfejs definiujący kontrakt dla definicji akcji i warunków w regułach.
 *
 * <p>Każda akcja ma:
 * <ul>
 *   <li><b>Name</b> - nazwa akcji</li>
 *   <li><b>Description</b> - opis</li>
 *   <li><b>Actions</b> - kolekcja zagnieżdżonych akcji</li>
 *   <li><b>Conditions</b> - warunki uruchomienia akcji</li>
 *   <li><b>Exceptions</b> - wyjątki (warunki zatrzymujące)</li>
 *   <li><b>Next</b> - co zrobić po wykonaniu akcji</li>
 * </ul>
 */
public interface IActionDesc extends Serializable, ICloneable<IActionDesc>, Comparable<IActionDesc> {
    /**
     * Sprawdza czy akcja jest aktywna.
     */
    boolean isActive();

    /**
     * Pobiera nazwę akcji.
     */
    String getActionName();

    /**
     * Pobiera opis akcji.
     */
    String getActionDescription();

    /**
     * Pobiera kolekcję zagnieżdżonych akcji.
     */
    IActionDescCollection getActions();

    /**
     * Ustawia kolekcję zagnieżdżonych akcji.
     */
    void setActions(IActionDescCollection actions);

    /**
     * Pobiera warunki uruchomienia akcji.
     */
    IReqDescCollection getConditions();

    /**
     * Ustawia warunki uruchomienia akcji.
     */
    void setConditions(IReqDescCollection conditions);

    /**
     * Pobiera wyjątki (warunki zatrzymujące akcję).
     */
    IReqDescCollection getExceptions();

    /**
     * Ustawia wyjątki.
     */
    void setExceptions(IReqDescCollection exceptions);

    /**
     * Pobiera konfigurację następnej akcji.
     */
    NextActionDesc getNextAction();

    /**
     * Schedule checked by ActionProcessor only when the descriptor is also an IRule.
     */
    SchedulerReqDesc getScheduler();

    void setScheduler(SchedulerReqDesc scheduler);

    /**
     * Rule id stamped on cloned leaf actions so a collected action can be traced to the rule that
     * produced it.
     */
    String getActionRuleId();

    void setActionRuleId(String actionRuleId);

}
