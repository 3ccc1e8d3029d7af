/*
 * Requirement that matches when at least one attachment's file name fits the descriptor's file
 * name under its search pattern type, checked through RegexHelper.
 */
package msh.app.lib.req;

import msh.app.lib.Message;
import msh.app.lib.req.desc.iface.IAttachNameReqDesc;
import msh.app.lib.req.iface.ReqBase;
import msh.lib.base.helpers.RegexHelper;
import msh.lib.base.iface.IContext;

public class AttachNameReq extends ReqBase<IAttachNameReqDesc>
{
    private Message message;
    public AttachNameReq(IContext ctx, Message message)
    {
        super(ctx);
        this.message = message;
    }

    @Override
    public boolean proceed(IAttachNameReqDesc desc)
    {
        info("Attachment(s) filename requirement.");
        var attachmentCollection = message.getAttachmentCollection();
        // A message with no attachments fails here before any pattern is tried.
        if (attachmentCollection.isEmpty())
        {
            info("No attachments. Not match.");
            return false;
        }

        // We don't care all or any on this type
        String reqFilename = desc.getFileName();
        // anyMatch stops at the first matching attachment, so attachments after it are neither
        // tried nor logged.
        boolean matched = attachmentCollection
                .stream()
                .anyMatch(attach ->
                {
                    info("Trying to match %s pattern '%s' with '%s'.", desc.getSearchPattern(), reqFilename, attach.fileName());
                    return RegexHelper.match(desc.getSearchPattern(), attach.fileName(), reqFilename);
                });

        info(matched ? "Match." : "Not match.");
        return matched;
    }
}
