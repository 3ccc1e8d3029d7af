/*
 * Builds and sends one message from builder-set fields. It opens a new JavaMail session aimed at
 * localhost and sets a From address, recipients split into To, Cc and Bcc, a UTF-8 subject, and a
 * multipart whose first part is the body. File attachments, then byte-array messages, are appended
 * as further parts, raw header lines are added, and Transport delivers the result. Checked
 * exceptions inside the lambdas are wrapped in RuntimeException, and SneakyThrows lets send and
 * prepareMultipartContent throw the others without declaring them.
 */
package msh.app.lib.sendmessage;

import jakarta.activation.DataHandler;
import jakarta.activation.DataSource;
import jakarta.activation.FileDataSource;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Multipart;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.internet.MimeUtility;
import jakarta.mail.util.ByteArrayDataSource;

import java.io.File;
import java.util.List;
import java.util.Optional;
import java.util.Properties;

import lombok.Builder;
import lombok.NonNull;
import lombok.SneakyThrows;

import msh.app.lib.MailAddress;
import msh.app.lib.ParticipantCollection;
import msh.app.lib.ParticipantType;
import msh.app.lib.templates.ContentFormatType;

/**
 * Lombok's builder checks the NonNull fields when build is called, and throws NullPointerException
 * for any of the four that is left unset.
 */
@Builder
public class SendMessageServiceOld {
    @NonNull
    private final MailAddress sender;
    @NonNull
    private final ParticipantCollection recipients;
    @NonNull
    private final String subject;
    @NonNull
    private final String body;
    /**
     * Any value other than HTML, including null, gives a text/plain body.
     */
    private final ContentFormatType contentFormatType;

    /**
     * A null value in any of these three lists is skipped, not treated as an error.
     */
    private final List<String> attachmentsPaths;
    private final List<byte[]> attachmentsBytes;
    private final List<String> headersLines;
    /**
     * Zero, the builder's default when the port is unset, leaves the port to the transport's
     * default.
     */
    private final int smtpPort;

    @SneakyThrows
    public void send() {

        Session session;
        MimeMessage message;

        Properties sessionProperties = new Properties();
        // The session names localhost and applies smtpPort when one is set; otherwise the
        // transport's default port is used.
        sessionProperties.setProperty("mail.host", "localhost");
        if (smtpPort > 0) {
            sessionProperties.setProperty("mail.smtp.port", String.valueOf(smtpPort));
        }
        session = Session.getInstance(sessionProperties);
        message = new MimeMessage(session);

        message.setFrom(sender);
        // Each address keeps its personal name; a parse failure aborts the send before anything is
        // transmitted.
        recipients.stream().forEach(recipient -> {
            try {
                String emailAddress = recipient.mailAddress().getAddressWithPersonal();
                Message.RecipientType recipientType = mapRecipientType(recipient.type());
                message.addRecipients(recipientType, emailAddress);
            } catch (MessagingException e) {
                throw new RuntimeException(e);
            }
        });
        message.setSubject(subject, "UTF-8");

        Multipart multipartContent = prepareMultipartContent();

        // Attachments
        Optional.ofNullable(attachmentsPaths)
                .ifPresent(list -> list.forEach(path -> {
                    try {
                        // The part takes the file's last path component as its name; the file
                        // itself is read only when the message content is written out.
                        File attachFile = new File(path);
                        DataSource source = new FileDataSource(attachFile);
                        MimeBodyPart attachPart = new MimeBodyPart();
                        attachPart.setDataHandler(new DataHandler(source));
                        attachPart.setFileName(attachFile.getName());
                        multipartContent.addBodyPart(attachPart);
                    } catch (MessagingException e) {
                        throw new RuntimeException(e);
                    }
                }));

        Optional.ofNullable(attachmentsBytes)
                .ifPresent(list -> list.forEach(b -> {
                    try {

                        // Every byte array becomes a message/rfc822 part with the same fixed file
                        // name, so two arrays give two parts that are both named
                        // original-message.eml.
                        DataSource source = new ByteArrayDataSource(b, "message/rfc822");
                        MimeBodyPart attachPart = new MimeBodyPart();
                        attachPart.setDataHandler(new DataHandler(source));
                        attachPart.setFileName("original-message.eml");
                        multipartContent.addBodyPart(attachPart);
                    } catch (MessagingException e) {
                        throw new RuntimeException(e);
                    }
                }));


        // Headers...
        Optional.ofNullable(headersLines)
                .ifPresent(lines -> lines.forEach(headerLine -> {
                    try {
                        // Each entry must be a complete "Name: value" header line; it is added
                        // alongside headers already set, not in place of them.
                        message.addHeaderLine(headerLine);
                    } catch (MessagingException e) {
                        throw new RuntimeException(e);
                    }
                }));

        // Setting all the content
        message.setContent(multipartContent);
        // Message is ready to be sent
        message.saveChanges();

        // Transport.send opens its own connection using the session's mail.host and port settings,
        // delivers the message, and closes the connection.
        Transport.send(message);
    }

    @SneakyThrows
    private Multipart prepareMultipartContent() {

        MimeMultipart mimeMultipart = new MimeMultipart();
        MimeBodyPart mimeBodyPart = new MimeBodyPart();

        // MimeUtility.quote adds quotes only when the value holds one of the listed special
        // characters; utf-8 holds none, so this yields charset=utf-8.
        String charset = "charset=" + MimeUtility.quote("utf-8", "()<>@,;:\\\"\t []/?=");

        String mimeType = ContentFormatType.HTML.equals(contentFormatType)
                ? "text/html"
                : "text/plain";

        // The body is inserted into the HTML wrapper as-is, so HTML callers supply markup.
        String content = ContentFormatType.HTML.equals(contentFormatType)
                ? "<html><body>%s</body></html>".formatted(body)
                : body;

        mimeBodyPart.setContent(content, "%s; %s".formatted(mimeType, charset));

        mimeMultipart.addBodyPart(mimeBodyPart);

        return mimeMultipart;

    }

    /**
     * Only CC and BCC map to their own types; every other participant type is sent as To.
     */
    private Message.RecipientType mapRecipientType(ParticipantType type) {
        return switch (type) {
            case CC -> Message.RecipientType.CC;
            case BCC -> Message.RecipientType.BCC;
            default -> Message.RecipientType.TO;
        };
    }

    /**
     * Puts localhost, the SMTP protocol, the port and the sender address (as mail.from) into a
     * separate property set; the port goes in as an int, not a string.
     */
    private Properties getProperties() {
        Properties props = new Properties();

        props.setProperty("charset", "utf-8");

        props.put("mail.host", "localhost");
        props.put("mail.smtp.port", smtpPort);
        props.put("mail.transport.protocol", "smtp");
        props.put("mail.from", sender.getAddress());
        return props;
    }
}
