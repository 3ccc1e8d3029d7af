/*
 * Applies text and HTML templates to a MIME message in place. A plain-text or HTML top-level body
 * is replaced directly. A multipart body is walked recursively, and each non-attachment text/plain
 * or text/html part is rewritten. When the HTML template has CID images, the HTML is wrapped in a
 * multipart/related together with inline image parts. Charsets are either fixed to UTF-8 or read
 * from each part's Content-Type, depending on the encoding setting, and saveChanges runs only when
 * something was rewritten.
 */
package msh.app.lib.action.template;

import jakarta.activation.DataHandler;
import jakarta.mail.BodyPart;
import jakarta.mail.MessagingException;
import jakarta.mail.Part;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.util.ByteArrayDataSource;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.IntStream;

import lombok.AllArgsConstructor;
import lombok.SneakyThrows;

import msh.app.lib.EncodingConvertType;
import msh.app.lib.variables.VariablesParser;

@AllArgsConstructor
public class TemplateProcessor {

    private final TextTemplateProcessor textTemplateProcessor;
    private final HtmlTemplateProcessor htmlTemplateProcessor;
    private final EncodingConvertType encodingConvertType;
    private final VariablesParser variablesParser;

    @SneakyThrows
    public MimeMessage proceed(MimeMessage mimeMessage) {
        // Checked mail and I/O exceptions from any step here, nested helpers included, propagate
        // unchecked out of proceed.
        Object content = mimeMessage.getContent();
        boolean modified = false;

        if (content instanceof String text && mimeMessage.isMimeType("text/plain")) {
            String finalContent = textTemplateProcessor.prepare(text, variablesParser);
            mimeMessage.setText(finalContent, extractCharset(mimeMessage));
            modified = true;

        } else if (content instanceof String html && mimeMessage.isMimeType("text/html")) {
            modified = applyHtmlContent(mimeMessage, html);

        } else if (content instanceof MimeMultipart multipart) {
            modified = processMultipart(multipart);
        }

        if(modified){
            // Updates the headers after a content change; skipped when no part was templated.
            mimeMessage.saveChanges();
        }
        return mimeMessage;
    }

    @SneakyThrows
    private boolean processMultipart(MimeMultipart multipart) {
        // reduce has no short-circuit, so every eligible part is processed even after one returns
        // true. The result is true if any part was rewritten. Parts that cannot be read are
        // skipped.
        return IntStream.range(0, multipart.getCount())
                .mapToObj(index -> safeGetBodyPart(multipart, index))
                .flatMap(Optional::stream)
                .filter(this::isNotAttachment)
                .map(this::processBodyPart)
                .reduce(false, Boolean::logicalOr);
    }

    @SneakyThrows
    private boolean processBodyPart(BodyPart bodyPart) {
        Object content = bodyPart.getContent();

        // Nested multiparts, such as an alternative inside a mixed one, recurse under the same
        // rules.
        if (content instanceof MimeMultipart nestedMultipart) {
            return processMultipart(nestedMultipart);
        }

        if (bodyPart.isMimeType("text/plain") && content instanceof String text) {
            // The charset is read from the original part before setText replaces its content and
            // Content-Type.
            String charset = extractCharset(bodyPart);
            String finalContent = textTemplateProcessor.prepare(text, variablesParser);
            ((MimeBodyPart) bodyPart).setText(finalContent, charset, "plain");
            return true;
        }

        if (bodyPart.isMimeType("text/html") && content instanceof String htmlContent) {
            return applyHtmlToBodyPart(bodyPart, htmlContent);
        }

        return false;
    }

    @SneakyThrows
    private boolean applyHtmlContent(MimeMessage mimeMessage, String html) {
        String charset = extractCharset(mimeMessage);
        String finalContent = htmlTemplateProcessor.prepare(html, variablesParser);
        // The charset was taken from the original Content-Type before setContent overwrites it.
        mimeMessage.setContent(finalContent, "text/html; charset=" + charset);
        // Must follow setContent, because the wrapper reads the new content and type back from the
        // message.
        wrapWithCidImagesIfNeeded(mimeMessage);
        return true;
    }

    @SneakyThrows
    private boolean applyHtmlToBodyPart(BodyPart htmlBodyPart, String htmlMimeContent) {
        String charset = extractCharset(htmlBodyPart);

        String finalHtmlMimeContent = htmlTemplateProcessor.prepare(htmlMimeContent, variablesParser);
        MimeBodyPart mimeHtmlBodyPart = ((MimeBodyPart) htmlBodyPart);
        // The part first gets the HTML text. With CID images, its content is then replaced by a
        // related multipart holding a fresh HTML part plus the images, so the part becomes
        // multipart/related.
        mimeHtmlBodyPart.setText(finalHtmlMimeContent, charset, "html");

        if (htmlTemplateProcessor.hasCidImages()) {
            MimeMultipart related = new MimeMultipart("related");
            MimeBodyPart htmlPart = new MimeBodyPart();
            htmlPart.setText(finalHtmlMimeContent, charset, "html");
            related.addBodyPart(htmlPart);
            htmlTemplateProcessor.getCidImages().forEach(img -> addCidImagePart(related, img));
            mimeHtmlBodyPart.setContent(related);
        }
        return true;
    }

    @SneakyThrows
    private void wrapWithCidImagesIfNeeded(MimeMessage mimeMessage) {
        if (htmlTemplateProcessor.hasCidImages()) {
            wrapWithCidImages(mimeMessage, htmlTemplateProcessor.getCidImages());
        }
    }

    @SneakyThrows
    private void wrapWithCidImages(MimeMessage mimeMessage, List<CidImage> cidImages) {
        Object content = mimeMessage.getContent();
        // The current content and its type move into the first part, the images follow it, and the
        // related multipart becomes the message content.
        String contentType = mimeMessage.getDataHandler().getContentType();

        MimeMultipart related = new MimeMultipart("related");

        MimeBodyPart bodyPart = new MimeBodyPart();
        bodyPart.setContent(content, contentType);
        related.addBodyPart(bodyPart);

        cidImages.forEach(img -> addCidImagePart(related, img));

        mimeMessage.setContent(related);
    }

    @SneakyThrows
    private void addCidImagePart(MimeMultipart related, CidImage cidImage) {
        MimeBodyPart imgPart = new MimeBodyPart();
        imgPart.setDataHandler(new DataHandler(new ByteArrayDataSource(cidImage.data(), cidImage.mimeType())));
        // The Content-ID is wrapped in angle brackets, while the HTML refers to the same value as
        // a bare cid: reference.
        imgPart.setHeader("Content-ID", "<" + cidImage.cid() + ">");
        imgPart.setDisposition("inline");
        related.addBodyPart(imgPart);
    }

    private boolean isNotAttachment(BodyPart bodyPart) {
        try {
            // Parts without a disposition, or with inline, count as body parts. An unreadable
            // disposition also lets the part through.
            return Optional.ofNullable(bodyPart.getDisposition())
                    .map(disposition -> !disposition.equalsIgnoreCase(Part.ATTACHMENT))
                    .orElse(true);
        } catch (MessagingException e) {
            return true;
        }
    }

    private Optional<BodyPart> safeGetBodyPart(MimeMultipart multipart, int index) {
        try {
            return Optional.of(multipart.getBodyPart(index));
        } catch (MessagingException e) {
            return Optional.empty();
        }
    }

    private String extractCharset(Part part) {
        try {
            // ENCODING_FROM_TEMPLATE always yields UTF-8. ENCODING_FROM_MESSAGE takes the first
            // charset parameter, matched case-insensitively, with quotes removed: text/html;
            // charset="ISO-8859-2" gives ISO-8859-2. A missing Content-Type, a missing charset or
            // a read error falls back to UTF-8.
            return switch (encodingConvertType) {
                case ENCODING_FROM_TEMPLATE -> "UTF-8";
                case ENCODING_FROM_MESSAGE -> Optional.ofNullable(part.getContentType())
                        .stream()
                        .flatMap(contentType -> Arrays.stream(contentType.split(";")))
                        .map(String::trim)
                        .filter(token -> token.toLowerCase().startsWith("charset="))
                        .map(token -> token.substring("charset=".length()).replaceAll("['\"]", "").trim())
                        .findFirst()
                        .orElse("UTF-8");
            };
        } catch (MessagingException e) {
            return "UTF-8";
        }
    }
}
