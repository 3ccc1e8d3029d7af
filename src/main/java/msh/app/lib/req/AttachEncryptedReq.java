package msh.app.lib.req;

import jakarta.mail.BodyPart;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import msh.app.lib.Message;
import msh.app.lib.helpers.MimeAttachmentsHelper;
import msh.app.lib.req.desc.AttachEncryptedReqDesc;
import msh.app.lib.req.iface.ReqBase;
import msh.lib.base.iface.IContext;

/**
 * Matches when an attachment is encrypted: an S/MIME or PGP encrypted part, a zip archive whose
 * first entry is encrypted, or a PDF with an encryption dictionary.
 */
public class AttachEncryptedReq extends ReqBase<AttachEncryptedReqDesc>
{
    private final Message message;

    public AttachEncryptedReq(IContext ctx, Message message)
    {
        super(ctx);
        this.message = message;
    }

    @Override
    public boolean proceed(AttachEncryptedReqDesc desc)
    {
        info("Encrypted attachment requirement.");
        boolean matched = MimeAttachmentsHelper.attachmentParts(message.getMimeMessage())
                .stream()
                .anyMatch(this::isEncrypted);
        info(matched ? "Match." : "Not match.");
        return matched;
    }

    private boolean isEncrypted(BodyPart part)
    {
        try (InputStream in = part.getInputStream())
        {
            if (part.isMimeType("application/pkcs7-mime") || part.isMimeType("application/x-pkcs7-mime")
                    || part.isMimeType("application/pgp-encrypted"))
            {
                return true;
            }
            byte[] content = in.readAllBytes();
            // zip local file header "PK\3\4"; bit 0 of the flags at offset 6 marks encryption
            if (content.length > 6 && content[0] == 'P' && content[1] == 'K' && content[2] == 3 && content[3] == 4)
            {
                return (content[6] & 1) != 0;
            }
            String text = new String(content, StandardCharsets.ISO_8859_1);
            return text.startsWith("%PDF") && text.contains("/Encrypt");
        }
        catch (Exception ex)
        {
            info("Cannot read an attachment: %s", ex.getMessage());
            return false;
        }
    }
}
