/*
 * Requirement on attachment sizes: the descriptor's size is converted with its unit, then either
 * each attachment or the sum of all of them is compared against it, depending on the descriptor
 * type.
 */
package msh.app.lib.req;

import msh.app.lib.Attachment;
import msh.app.lib.Message;
import msh.app.lib.helpers.CommonHelper;
import msh.app.lib.req.desc.iface.IAttachSizeReqDesc;
import msh.app.lib.req.iface.ReqBase;
import msh.lib.base.iface.IContext;

public class AttachSizeReq extends ReqBase<IAttachSizeReqDesc>
{
    private Message message;
    public AttachSizeReq(IContext ctx, Message message)
    {
        super(ctx);
        this.message = message;
    }

    @Override
    public boolean proceed(IAttachSizeReqDesc desc)
    {
        info("Attachment(s) size requirement.");
        var attachmentCollection =  message.getAttachmentCollection();
        // Computed once from size and unit via CommonHelper.recalculateBytes and shared by both
        // branches.
        long reqSize = CommonHelper.recalculateBytes(desc.getSize(), desc.getSizeUnit());
        boolean matched = switch (desc.getType())
        {
            // ANY is true as soon as one attachment passes; with no attachments it is false.
            case ANY -> attachmentCollection
                    .stream()
                    .anyMatch(attach ->
                    {
                        info("Attachment size '%d' cmp '%s' requirement size '%d'.",
                                attach.size(), desc.getCmpType(), reqSize);
                        return CommonHelper.checkLhsAndRhsByComparisonType(attach.size(), reqSize, desc.getCmpType());
                    });
            case ALL -> {
                // ALL compares the total: attachments of 300 and 800 against 1000 with a
                // greater-than comparison give 1100, a match, where ANY would not match. With no
                // attachments the total is 0.
                long totalSize = attachmentCollection
                        .stream()
                        .mapToLong(Attachment::size)
                        .sum();

                info("All attachments size '%d' cmp '%s' requirement size '%d'.",
                        totalSize, desc.getCmpType(), reqSize);
                yield CommonHelper.checkLhsAndRhsByComparisonType(totalSize, reqSize, desc.getCmpType());
            }
        };

        info(matched ? "Match." : "Not match.");
        return matched;
    }
}
