/*
 * Carries what a rules test shows about one processed message: status, trace, addressing, bodies,
 * headers, attachments, and the raw MIME before and after processing.
 */
package msh.app.lib.rulestester;

import java.time.ZonedDateTime;

import msh.app.lib.AttachmentCollection;
import msh.app.lib.MimeHeaderCollection;

/**
 * Record equality compares the two byte arrays by reference, not by content.
 */
public record TestMessage(

         String status,
         String messageId,
         String finalTrace,
         ZonedDateTime sentDate,
         String from,
         String to,
         String cc,
         String bcc,
         String subject,
         String html,
         String text,
         MimeHeaderCollection headerCollection,
         AttachmentCollection attachmentsCollection,
         byte[] mimeBefore,
         byte[] mimeAfter
) {
    /**
     * For callers without raw MIME; both snapshot arrays are set to null.
     */
    public TestMessage(
            String status,
            String messageId,
            String finalTrace,
            ZonedDateTime sentDate,
            String from,
            String to,
            String cc,
            String bcc,
            String subject,
            String html,
            String text,
            MimeHeaderCollection headerCollection,
            AttachmentCollection attachmentsCollection
    ) {
        this(status, messageId, finalTrace, sentDate, from, to, cc, bcc, subject, html, text, headerCollection, attachmentsCollection, null, null);
    }
}
