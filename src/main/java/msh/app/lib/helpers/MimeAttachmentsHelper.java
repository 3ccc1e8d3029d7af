/*
 * Collects a MIME message's attachments by flattening nested multiparts into one stream of leaf
 * parts. It keeps the parts whose disposition is attachment or inline and maps each one to an
 * Attachment with a decoded name, bare content type, transfer encoding, disposition and size.
 * attachmentParts runs the same flattening and filter but returns the raw parts. Checked mail
 * exceptions leave as unchecked ones through @SneakyThrows.
 */
package msh.app.lib.helpers;

import jakarta.mail.BodyPart;
import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeUtility;

import java.util.List;
import java.util.Optional;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import lombok.SneakyThrows;
import msh.app.lib.Attachment;
import msh.app.lib.AttachmentCollection;

public class MimeAttachmentsHelper {

    @SneakyThrows
    public static AttachmentCollection extractAttachments(MimeMessage mimeMessage) {
        var result = new AttachmentCollection();
        // A single-part message returns an empty collection, even if its own disposition marks it
        // as an attachment.
        if (!mimeMessage.isMimeType("multipart/*")) return result;

        partsStream((Multipart) mimeMessage.getContent())
                .filter(MimeAttachmentsHelper::isAttachment)
                .map(MimeAttachmentsHelper::toAttachment)
                .forEach(result::add);

        return result;
    }

    /**
     * The parts that extractAttachments lists, for conditions that read their content.
     */
    @SneakyThrows
    public static List<BodyPart> attachmentParts(MimeMessage mimeMessage) {
        // Both return paths give unmodifiable lists.
        if (!mimeMessage.isMimeType("multipart/*")) return List.of();

        return partsStream((Multipart) mimeMessage.getContent())
                .filter(MimeAttachmentsHelper::isAttachment)
                .toList();
    }

    // Flattens nested multiparts into a single stream of leaf parts
    @SneakyThrows
    private static Stream<BodyPart> partsStream(Multipart multipart) {
        // A part typed as multipart whose content is not a Multipart is dropped rather than kept
        // as a leaf.
        return IntStream.range(0, multipart.getCount())
                .mapToObj(i -> getBodyPart(multipart, i))
                .flatMap(bp -> isMimeType(bp, "multipart/*")
                        ? getMultipart(bp).map(MimeAttachmentsHelper::partsStream).orElse(Stream.empty())
                        : Stream.of(bp));
    }

    @SneakyThrows
    private static boolean isAttachment(BodyPart bp) {
        // A part with no disposition header, or with any other value, is not counted.
        return Optional.ofNullable(bp.getDisposition())
                .map(d -> d.equalsIgnoreCase(Part.ATTACHMENT) || d.equalsIgnoreCase(Part.INLINE))
                .orElse(false);
    }

    @SneakyThrows
    private static Attachment toAttachment(BodyPart bp) {
        var fileName = resolveFileName(bp);
        var contentType = resolveContentType(bp);
        var contentTransferEncoding = resolveHeader(bp, "Content-Transfer-Encoding");
        // A missing disposition becomes an empty string, while a missing transfer encoding stays
        // null.
        var disposition = Optional.ofNullable(bp.getDisposition()).orElse("");
        var size = resolveSize(bp);

        return new Attachment(fileName, size, contentType, contentTransferEncoding, disposition);
    }

    @SneakyThrows
    private static String resolveFileName(BodyPart bp) {
        return Optional.ofNullable(bp.getFileName())
                .map(name -> {
                    // If decoding fails, the raw encoded name is kept.
                    try { return MimeUtility.decodeText(name); }
                    catch (Exception ex) { return name; }
                })
                .orElse("");
    }

    @SneakyThrows
    private static String resolveContentType(BodyPart bp) {
        // Drops parameters: "text/plain; charset=UTF-8" gives "text/plain".
        return Optional.ofNullable(bp.getContentType())
                .map(ct -> ct.split(";")[0].trim())
                .orElse("");
    }

    @SneakyThrows
    private static String resolveHeader(BodyPart bp, String headerName) {
        return Optional.ofNullable(bp.getHeader(headerName))
                .filter(h -> h.length > 0)
                .map(h -> h[0])
                .orElse(null);
    }

    @SneakyThrows
    private static int resolveSize(BodyPart bp) {
        var size = bp.getSize();
        // getSize returns -1 when the size is unknown; only then is the whole part read to count
        // its decoded bytes.
        if (size != -1) return size;

        try (var is = bp.getInputStream()) {
            return is.readAllBytes().length;
        } catch (Exception ex) {
            // A failed read also yields -1.
            return -1;
        }
    }

    @SneakyThrows
    private static BodyPart getBodyPart(Multipart multipart, int index) {
        return multipart.getBodyPart(index);
    }

    /**
     * Any failure during the check counts as no match, so the part is treated as a leaf.
     */
    private static boolean isMimeType(BodyPart bp, String mimeType) {
        try {
            return bp.isMimeType(mimeType);
        } catch (Exception ex) {
            return false;
        }
    }

    @SneakyThrows
    private static Optional<Multipart> getMultipart(BodyPart bp) {
        // Only Multipart content is returned; any other content gives an empty Optional.
        return Optional.of(bp.getContent())
                .filter(c -> c instanceof Multipart)
                .map(Multipart.class::cast);
    }
}
