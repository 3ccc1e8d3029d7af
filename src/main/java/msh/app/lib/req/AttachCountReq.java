/*
 * Requirement comparing the message's number of attachments against the descriptor's count using
 * its comparison type; a message without attachments is compared as 0.
 */
package msh.app.lib.req;

import msh.app.lib.Message;
import msh.app.lib.helpers.CommonHelper;
import msh.app.lib.req.desc.iface.IAttachCountReqDesc;
import msh.app.lib.req.iface.ReqBase;
import msh.lib.base.iface.IContext;

public class AttachCountReq extends ReqBase<IAttachCountReqDesc>
{
    private Message message;
    public AttachCountReq(IContext ctx, Message message)
    {
        super(ctx);
        this.message = message;
    }

    @Override
    public boolean proceed(IAttachCountReqDesc desc)
    {
        info("Attachment(s) count requirement.");
        int attachCount =  message.getAttachmentCollection().size();
        int reqCount = desc.getCount();
        info("Attachments '%d' cmp '%s' requirement count '%d'.",
                attachCount, desc.getCmpType(), reqCount);
        // The attachment count is the left-hand side and the required count the right-hand side,
        // so 3 attachments against a count of 2 are checked as 3 versus 2.
        boolean matched = CommonHelper.checkLhsAndRhsByComparisonType(attachCount, reqCount, desc.getCmpType());
        info(matched ? "Match." : "Not match.");
        return matched;
    }
}
