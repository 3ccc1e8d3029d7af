/*
 * Builds the file name shown for one attachment. Blank names get a fallback, attached messages get
 * an .eml suffix, and the result is MIME-decoded before a final escape pass.
 */
package msh.app.lib.variables;

import static jakarta.mail.internet.MimeUtility.decodeText;
import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;
import static msh.lib.base.helpers.FsUtils.escapeInvalidCharacters;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.experimental.UtilityClass;

import msh.app.lib.Attachment;
import msh.app.lib.Message;

@UtilityClass
final class AttachmentFileNames {

    static String resolve(Attachment attach, Message message, AtomicInteger unnamedIndex) {
        var attachName = attach.fileName();
        if (isNull(attachName) || attachName.isBlank()) {
            // A blank name becomes the message's mshId plus a counter that the caller shares
            // across one listing. For example, id abc with counter 0 gives abc.0 and leaves the
            // counter at 1.
            attachName = String.format("%s.%d", message.getMshId(), unnamedIndex.getAndIncrement());
        }
        if (nonNull(attach.contentType()) && attach.contentType().equalsIgnoreCase("message/rfc822") && !attachName.endsWith(".eml")) {
            attachName = attachName + ".eml";
        }
        try {
            // This runs after the suffix is added. If decoding throws
            // UnsupportedEncodingException, the undecoded name is kept.
            attachName = decodeText(attachName);
        } catch (UnsupportedEncodingException ignored) {
        }
        return escapeInvalidCharacters(attachName, "_", true);
    }
}
