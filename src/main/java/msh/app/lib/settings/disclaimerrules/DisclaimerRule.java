/*
 * A Rule whose action list carries an add-disclaimer action, plus a setting that controls
 * duplicate disclaimers. setTemplate replaces the whole action list with a single disclaimer
 * action. getTemplate reads the template back from the first such action it finds.
 */
package msh.app.lib.settings.disclaimerrules;

import msh.app.lib.DisclaimerPositionType;
import msh.app.lib.Rule;
import msh.app.lib.action.desc.ActionDescCollection;
import msh.app.lib.action.desc.AddDisclaimerActionDesc;
import msh.app.lib.disclaimerrules.IDisclaimerRule;
import msh.app.lib.req.desc.DisclaimerNoDuplicatesDesc;
import msh.app.lib.req.desc.TemplateReqDesc;

public class DisclaimerRule extends Rule implements IDisclaimerRule {

    private static final long serialVersionUID = -3584099092567123447L;
    /**
     * Starts non-null, so a new or parsed rule without a no-duplicates element still returns a
     * usable object.
     */
    private DisclaimerNoDuplicatesDesc noDuplicates = new DisclaimerNoDuplicatesDesc();

    public DisclaimerRule() {
        super();
    }

    public DisclaimerRule(String name) {
        super(name);
    }

    /**
     * Clones the no-duplicates setting so the copy and the source do not share one mutable object;
     * clone relies on this constructor.
     */
    public DisclaimerRule(IDisclaimerRule oth) throws CloneNotSupportedException {
        super(oth);
        noDuplicates = oth.getDisclaimerNoDuplicates().clone();
    }

    @Override
    public DisclaimerRule clone() throws CloneNotSupportedException {
        return new DisclaimerRule(this);
    }

    @Override
    public DisclaimerNoDuplicatesDesc getDisclaimerNoDuplicates() {
        return noDuplicates;
    }

    public void setDisclaimerNoDuplicates(DisclaimerNoDuplicatesDesc settings) {
        noDuplicates = settings;
    }

    public void setTemplate(TemplateReqDesc templateReqDesc,
            DisclaimerPositionType disclaimerPositionType) {
        // Any existing actions are discarded: a rule that held two actions holds exactly this one
        // afterwards.
        AddDisclaimerActionDesc disclaimerAction = new AddDisclaimerActionDesc(
                templateReqDesc.getTemplateId(),
                templateReqDesc.getEncodingConvertType());
        disclaimerAction.setPositionType(disclaimerPositionType);
        ActionDescCollection actionCollection = new ActionDescCollection();
        actionCollection.add(disclaimerAction);
        this.setActions(actionCollection);
    }

    /**
     * Returns only the template id and encoding of the first disclaimer action, not its position.
     * A rule with no disclaimer action gets an empty TemplateReqDesc instead of null.
     */
    public TemplateReqDesc getTemplate() {
        for (int index = 0; index < actions.size(); index++) {
            if (actions.getAt(index) instanceof AddDisclaimerActionDesc) {
                AddDisclaimerActionDesc action = (AddDisclaimerActionDesc) actions.getAt(index);
                return new TemplateReqDesc(action.getTemplateId(), action.getEncodingType());
            }
        }
        return new TemplateReqDesc();
    }

}
