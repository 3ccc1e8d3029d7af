/*
 * Extracts the first HTML or plain-text body from a MIME message by walking nested multiparts
 * depth-first. During the walk, every other leaf part that has a Content-ID is read fully and kept
 * as a base64 data URI keyed by that id. For HTML output, each "cid:" reference is replaced with
 * its URI, so inline images still show without the message. Any failure during the walk gives an
 * empty Optional instead of an exception.
 */
package msh.app.lib.helpers;

import jakarta.mail.MessagingException;
import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.internet.MimeMessage;

import java.io.IOException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import lombok.experimental.UtilityClass;

import msh.app.lib.templates.ContentFormatType;

@UtilityClass
public class MimeMessageHtmlExtractor {

    /**
     * The walk runs once whatever format is requested. HTML mode returns empty when the message
     * has only plain text, and TEXT returns the first text/plain part unchanged.
     */
    public static Optional<String> extract(MimeMessage mimeMessage, ContentFormatType contentFormatType) {
        try {
            var cidMap = new HashMap<String, String>();
            // Mutable holders that let the recursive walk hand its results back to this method.
            var htmlRef = new AtomicReference<String>();
            var textRef = new AtomicReference<String>();

            walkPart(mimeMessage, cidMap, htmlRef, textRef);

            return switch (contentFormatType) {
                case ContentFormatType.HTML -> Optional.ofNullable(htmlRef.get())
                        .map(html -> replaceCids(html, cidMap));
                case ContentFormatType.TEXT -> Optional.ofNullable(textRef.get());
            };
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    // Keeps the first html and text parts found; other parts are collected as inline resources
    private static void walkPart(Part part, Map<String, String> cidMap,
                                 AtomicReference<String> htmlRef,
                                 AtomicReference<String> textRef)
            throws MessagingException, IOException {
        if (part.isMimeType("text/html")) {
            // compareAndSet on null keeps the first part found in depth-first order and ignores
            // any later ones.
            htmlRef.compareAndSet(null, (String) part.getContent());
        } else if (part.isMimeType("text/plain")) {
            textRef.compareAndSet(null, (String) part.getContent());
        } else if (part.isMimeType("multipart/*")) {
            var multipart = (Multipart) part.getContent();
            // Children are visited in order, so within any multipart the earlier parts win.
            for (int i = 0; i < multipart.getCount(); i++) {
                walkPart(multipart.getBodyPart(i), cidMap, htmlRef, textRef);
            }
        } else {
            // Any leaf that is neither text nor multipart, such as an image, goes here.
            collectCidPart(part, cidMap);
        }
    }

    private static void collectCidPart(Part part, Map<String, String> cidMap) {
        try {
            var contentIds = part.getHeader("Content-ID");
            // Parts without a Content-ID, such as ordinary attachments, are skipped; a part that
            // fails to read is skipped silently rather than aborting the walk.
            if (Objects.isNull(contentIds) || contentIds.length == 0) {
                return;
            }
            // Only the first Content-ID header is used, so "<img1@x>" becomes the key "img1@x".
            var cid = stripAngleBrackets(contentIds[0].trim());
            // Lowercases and drops parameters: "Image/PNG; name=a.png" becomes "image/png".
            var mimeType = extractMimeType(part.getContentType());
            String base64;
            // getInputStream returns the content with its transfer encoding undone, so these are
            // the raw bytes before base64 encoding.
            try (var in = part.getInputStream()) {
                base64 = Base64.getEncoder().encodeToString(in.readAllBytes());
            }
            // If two parts share a cid, the later one overwrites the earlier.
            cidMap.put(cid, "data:" + mimeType + ";base64," + base64);
        } catch (Exception ignored) {
        }
    }

    private static String stripAngleBrackets(String value) {
        if (value.startsWith("<") && value.endsWith(">")) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    private static String extractMimeType(String contentType) {
        var lower = contentType.toLowerCase();
        var semicolon = lower.indexOf(';');
        return semicolon >= 0 ? lower.substring(0, semicolon).trim() : lower.trim();
    }

    // Replaces cid: references with the collected data URIs
    private static String replaceCids(String html, Map<String, String> cidMap) {
        // Plain substring replacement, applied once per map entry: src="cid:img1@x" becomes
        // src="data:image/png;base64,…". The combiner is used only by a parallel stream, and this
        // stream is sequential.
        return cidMap.entrySet().stream()
                .reduce(html,
                        (h, entry) -> h.replace("cid:" + entry.getKey(), entry.getValue()),
                        (a, b) -> a);
    }
}
