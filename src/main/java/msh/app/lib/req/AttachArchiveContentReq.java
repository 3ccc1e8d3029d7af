/*
 * Checks a message's attachment parts for a zip entry whose name matches the condition's pattern.
 * proceed walks the parts that MimeAttachmentsHelper returns, and containsEntry reads each part as
 * a zip stream one entry at a time. For each entry it tries the full path and then the part after
 * the last slash. A part that cannot be read is logged and counts as no match, so one bad
 * attachment does not fail the condition.
 */
package msh.app.lib.req;

import jakarta.mail.BodyPart;

import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import lombok.SneakyThrows;

import msh.app.lib.Message;
import msh.app.lib.helpers.MimeAttachmentsHelper;
import msh.app.lib.req.desc.AttachArchiveContentReqDesc;
import msh.app.lib.req.iface.ReqBase;
import msh.lib.base.helpers.RegexHelper;
import msh.lib.base.iface.IContext;

/**
 * Matches when an attachment is a zip archive holding an entry whose name, or the last part of
 * it, matches the pattern.
 */
public class AttachArchiveContentReq extends ReqBase<AttachArchiveContentReqDesc>
{
    private final Message message;

    public AttachArchiveContentReq(IContext ctx, Message message)
    {
        super(ctx);
        this.message = message;
    }

    @Override
    public boolean proceed(AttachArchiveContentReqDesc desc)
    {
        info("Archive content requirement.");
        // anyMatch stops at the first part that matches, so later attachments are not opened.
        boolean matched = MimeAttachmentsHelper.attachmentParts(message.getMimeMessage())
                .stream()
                .anyMatch(part -> containsEntry(part, desc));
        info(matched ? "Match." : "Not match.");
        return matched;
    }

    @SneakyThrows
    private boolean containsEntry(BodyPart part, AttachArchiveContentReqDesc desc)
    {
        // A part that is no zip yields no entry at all.
        try (ZipInputStream zip = new ZipInputStream(part.getInputStream()))
        {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry())
            {
                String name = entry.getName();
                // When there is no slash, lastIndexOf gives -1 and the whole name is kept; for
                // "docs/report.pdf" shortName is "report.pdf".
                String shortName = name.substring(name.lastIndexOf('/') + 1);
                info("Trying to match %s pattern '%s' with '%s'.", desc.getSearchPattern(), desc.getFileName(), name);
                // Trying the short name as well lets an exact pattern such as "report.pdf" match
                // an entry stored inside a folder.
                if (RegexHelper.match(desc.getSearchPattern(), name, desc.getFileName())
                        || RegexHelper.match(desc.getSearchPattern(), shortName, desc.getFileName()))
                {
                    return true;
                }
            }
        }
        catch (Exception ex)
        {
            info("Cannot read '%s' as an archive: %s", part.getFileName(), ex.getMessage());
        }
        return false;
    }
}
