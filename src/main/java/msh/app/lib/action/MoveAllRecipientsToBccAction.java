/*
 * Clears the To and Cc headers of the message. Nothing is written to Bcc here, so any existing Bcc
 * stays as it was.
 */
package msh.app.lib.action;

import msh.app.lib.Header;
import msh.app.lib.Message;
import msh.app.lib.action.desc.MoveAllRecipientsToBccActionDesc;
import msh.app.lib.action.iface.ActionBase;
import msh.lib.base.iface.IContext;

public class MoveAllRecipientsToBccAction extends ActionBase<MoveAllRecipientsToBccActionDesc> {

    private final Message message;

    public MoveAllRecipientsToBccAction(IContext ctx, Message message) {
        super(ctx);
        this.message = message;
    }

    @Override
    public boolean proceed(MoveAllRecipientsToBccActionDesc desc) {
        try {
            info("Moving all recipients to BCC.");

            message.removeHeader(Header.TO);
            message.removeHeader(Header.CC);

        } catch (Exception e) {
            exception(e);
        }
        // Returns false both after success and after an exception.
        return false;
    }
}
