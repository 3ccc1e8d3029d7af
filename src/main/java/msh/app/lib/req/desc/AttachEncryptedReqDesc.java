/*
 * Marks the encrypted-attachment condition for the screens; it has no fields, only a fixed name
 * and an empty value.
 */
package msh.app.lib.req.desc;

import msh.app.lib.AbstractDescDisplayable;
import msh.app.lib.req.iface.IReqDesc;
import msh.lib.base.iface.IContext;

/**
 * Encrypted attachment rule; it has no parameters.
 */
public class AttachEncryptedReqDesc extends AbstractDescDisplayable implements IReqDesc {

    private static final long serialVersionUID = 1L;

    @Override
    public IReqDesc clone() throws CloneNotSupportedException {
        // A new instance is a full copy because there is no state to carry over.
        return new AttachEncryptedReqDesc();
    }

    @Override
    public int compareTo(IReqDesc o) {
        return 0;
    }

    @Override
    public String getDisplayName() {
        return "Attachment is encrypted";
    }

    @Override
    public String getDisplayValue(IContext context) {
        return "";
    }

    @Override
    public boolean isEditable() {
        // False because the condition has no settings that could be edited.
        return false;
    }
}
