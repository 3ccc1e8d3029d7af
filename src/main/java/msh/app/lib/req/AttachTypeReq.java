/*
 * Requirement that matches when at least one attachment's content type fits the descriptor's type
 * under its search pattern type, checked through RegexHelper.
 */
package msh.app.lib.req;

import msh.app.lib.AttachmentCollection;
import msh.app.lib.Message;
import msh.app.lib.req.desc.iface.IAttachTypeReqDesc;
import msh.app.lib.req.iface.ReqBase;
import msh.lib.base.helpers.RegexHelper;
import msh.lib.base.iface.IContext;

public class AttachTypeReq extends ReqBase<IAttachTypeReqDesc>
{
    private Message message;
    public AttachTypeReq(IContext ctx, Message message)
    {
        super(ctx);
        this.message = message;
    }

    @Override
    public boolean proceed(IAttachTypeReqDesc desc)
    {
        info("Attachment(s) content type requirement.");
        AttachmentCollection attachmentCollection = message.getAttachmentCollection();
        // Without attachments there is nothing to test, so the requirement fails.
        if (attachmentCollection.isEmpty())
        {
            info("Not match.");
            return false;
        }

        // We don't care all or any on this type
        String reqType = desc.getType();
        // Content type is the value and the descriptor type the pattern argument; the first hit
        // ends the scan and later attachments are not logged.
        boolean matched = attachmentCollection.stream()
                .anyMatch(attach ->
                {
                    info("Trying to match %s pattern '%s' with '%s'.", desc.getSearchPattern(), reqType, attach.contentType());
                    return RegexHelper.match(desc.getSearchPattern(), attach.contentType(), reqType);
                });
        info(matched ? "Match." : "Not match.");
        return matched;
    }
}
