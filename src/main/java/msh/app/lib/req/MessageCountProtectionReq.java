/*
 * Passes a message only while its sender stays within the message-count limit in the description.
 * The IMessageCountProtector taken from the context is keyed on the sender's address string.
 */
package msh.app.lib.req;

import msh.app.lib.MailAddress;
import msh.app.lib.Message;
import msh.app.lib.protector.iface.IMessageCountProtector;
import msh.app.lib.req.desc.iface.IMessageCountProtectionReqDesc;
import msh.app.lib.req.iface.ReqBase;
import msh.lib.base.iface.IContext;

public class MessageCountProtectionReq extends ReqBase<IMessageCountProtectionReqDesc> {

    private Message message;
    private IContext context;

    public MessageCountProtectionReq(IContext context, Message message) {
        super(context);

        this.context = context;
        this.message = message;    
    }

    @Override
    public boolean proceed(IMessageCountProtectionReqDesc desc) {
        
        this.info("Message count protection requirement.");

        // Everytime there should be existing message count protector
        IMessageCountProtector protector = this.context.get(IMessageCountProtector.class);
        // A missing protector is treated as a configuration error and throws, rather than counting
        // as a match or a non-match.
        if (protector == null) {
            throw new UnsupportedOperationException("PROVIDE VALID IMessageCountProtector!");
        }

        MailAddress fromCol = this.message.getSender();

        // Once the limit is exceeded the requirement fails.
        if (protector.isExceeded(this.context, fromCol.getAddress(), desc)) {
            return false;
        }

        this.info("Match.");
        return true;
    }
}
