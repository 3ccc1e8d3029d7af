/*
 * Describes an action that moves every recipient to BCC. It has no settings, so clone returns a
 * fresh instance and getDisplayValue returns an empty string.
 */
package msh.app.lib.action.desc;

import msh.app.lib.req.iface.IDescDisplayable;
import msh.lib.base.iface.IContext;

public class MoveAllRecipientsToBccActionDesc extends ActionDescAdapter implements IDescDisplayable {

    public MoveAllRecipientsToBccActionDesc() {
    }

    

    @Override
    public String getActionName() {
        return "Move All Recipients To BCC";
    }
    
    
    @Override
    public MoveAllRecipientsToBccActionDesc clone() throws CloneNotSupportedException {
        return new MoveAllRecipientsToBccActionDesc();
    }

    /**
     * serial version uid
     */
    private static final long serialVersionUID = 8212529930673377293L;

    @Override
    public String getDisplayName() {
        return this.getActionName();
    }

    @Override
    public String getDisplayValue(IContext context) {
        // There are no fields to show, so the summary is empty.
        return "";
    }

}
