/*
 * Captures one processed message as a flat record for diagnostic logging. It holds the addresses,
 * subject and size, the headers and recipients rendered as strings, attachment summaries, a text
 * body and the raw MIME bytes. The from factory reads all of these from a Message in one pass.
 */
package msh.app.lib.log;

import jakarta.mail.internet.InternetAddress;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.stream.Collectors;

import msh.app.lib.Message;
import msh.app.lib.Participant;
import msh.app.lib.ParticipantType;
import msh.app.lib.helpers.MimeMessageHtmlExtractor;
import msh.app.lib.templates.ContentFormatType;

public record MessageLogDto(
    String messageId,
    String queueId,
    String from,
    String to,
    String subject,
    long size,
    String envelopeSender,
    List<String> envelopeRecipients,
    List<String> headers,
    List<MessageLogAttachmentDto> attachments,
    String body,
    byte[] mime
) {

    public static MessageLogDto from(Message message) {
        String mshId = message.getMshId();
        String queueId = message.getQueueId();
        String from = message.getSender().getAddress();
        // Only TO recipients are joined here, with commas and no spaces, so two recipients give
        // "first,second".
        String to = message.getRecipients(List.of(ParticipantType.TO)).stream()
            .map(Participant::mailAddress)
            .map(InternetAddress::getAddress)
            .collect(Collectors.joining(","));
        String subject = message.getSubject();
        // The int size widens to the record's long component.
        int size = message.getSize();

        String envelopeSender = message.getSender().getAddress();
        // Covers TO, CC and BCC, each address prefixed by its participant type's toString and a
        // colon.
        List<String> envelopeRecipients = message.getRecipients(List.of(ParticipantType.TO, ParticipantType.CC, ParticipantType.BCC)).stream()
            .map(recipient -> "%s: %s".formatted(recipient.type().toString(), recipient.mailAddress().getAddress()))
            .toList();

        List<String> headers = message.getHeaderCollection().stream()
            .map(header -> "%s: %s".formatted(header.getName(), header.getValue()))
            .toList();

        List<MessageLogAttachmentDto> attachments = message.getAttachmentCollection().stream()
            .map(attachment -> new MessageLogAttachmentDto(
                attachment.fileName(),
                attachment.contentType().replaceAll("\\n", ""),
                attachment.type(),
                attachment.size()
            )).toList();

        return new MessageLogDto(
            mshId,
            queueId,
            from,
            to,
            subject,
            size,
            envelopeSender,
            envelopeRecipients,
            headers,
            attachments,
            bodyOf(message),
            mimeOf(message)
        );
    }

    /**
     * Serializes the full MIME message. Any exception, including one from a missing MIME message,
     * gives null instead of propagating.
     */
    public static byte[] mimeOf(Message message) {
        try (var out = new ByteArrayOutputStream()) {
            message.getMimeMessage().writeTo(out);
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Prefers the plain-text part and falls back to HTML. When neither exists, or any exception
     * occurs, the result is an empty string.
     */
    public static String bodyOf(Message message) {
        try {
            var mimeMessage = message.getMimeMessage();
            return (String) MimeMessageHtmlExtractor.extract(mimeMessage, ContentFormatType.TEXT)
                    .or(() -> MimeMessageHtmlExtractor.extract(mimeMessage, ContentFormatType.HTML))
                    .orElse("");
        } catch (Exception e) {
            return "";
        }
    }

    public record MessageLogAttachmentDto(
        String fileName,
        String contentType,
        String type,
        int size
    ) {

    }

}
