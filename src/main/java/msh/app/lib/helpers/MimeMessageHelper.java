/*
 * Builds jakarta.mail MimeMessage objects from plain string fields, and reads the sender,
 * recipients, sent date and headers back out of existing messages. Each static reader wraps one
 * getter in Optional, so a missing value becomes an empty string or the current time instead of
 * null. The nested Builder collects values through chained setters. build() then applies them in a
 * fixed order: addresses, subject, body or a mixed multipart with attachments, extra headers, sent
 * date, and finally saveChanges. MessagingException is rethrown unchecked through @SneakyThrows
 * rather than declared.
 */
package msh.app.lib.helpers;

import jakarta.activation.DataHandler;
import jakarta.mail.Header;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Part;
import jakarta.mail.Session;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.util.ByteArrayDataSource;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.SneakyThrows;

import msh.app.lib.Attachment;
import msh.app.lib.AttachmentCollection;
import msh.app.lib.MimeHeader;
import msh.app.lib.MimeHeaderCollection;

import org.apache.commons.lang3.StringUtils;

public class MimeMessageHelper {

    public static Builder builder() {
        return new Builder();
    }

    @SneakyThrows
    private static MimeBodyPart toAttachmentBodyPart(Attachment attachment) {
        var bodyPart = new MimeBodyPart();
        var dataSource = new ByteArrayDataSource(attachment.content(), attachment.contentType());
        bodyPart.setDataHandler(new DataHandler(dataSource));
        bodyPart.setFileName(attachment.fileName());
        bodyPart.setDisposition(Part.ATTACHMENT);
        return bodyPart;
    }

    /**
     * A missing Date header yields the current time rather than null, so callers cannot tell an
     * undated message from one dated now. A present date is placed in the JVM default zone.
     */
    @SneakyThrows
    public static ZonedDateTime getSentDate(MimeMessage mimeMessage) {
        return Optional.ofNullable(mimeMessage.getSentDate())
                .map(date -> date.toInstant().atZone(ZoneId.systemDefault()))
                .orElseGet(ZonedDateTime::now);
    }

    /**
     * Only the first From address is used, as the bare address without a personal name; a null or
     * empty array gives "".
     */
    @SneakyThrows
    public static String getFrom(MimeMessage message) {
        return Optional.ofNullable(message.getFrom())
                .filter(addresses -> addresses.length > 0)
                .map(addresses -> ((InternetAddress) addresses[0]).getAddress())
                .orElse("");
    }

    @SneakyThrows
    public static String getRecipients(MimeMessage message, Message.RecipientType type) {
        return Optional.ofNullable(message.getRecipients(type))
                .map(recipients -> Arrays.stream(recipients)
                        .map(recipient -> ((InternetAddress) recipient).getAddress())
                        .collect(Collectors.joining(",")))
                .orElse("");
    }

    /**
     * Calls add once for every header occurrence in the order the message returns them, repeated
     * names included.
     */
    @SneakyThrows
    public static MimeHeaderCollection getHeaderCollection(MimeMessage mimeMessage) {
        var headerCollection = new MimeHeaderCollection();
        // Any failure while reading headers is rethrown unchecked, like the other reads.
        Enumeration<Header> headers = mimeMessage.getAllHeaders();
        while (headers.hasMoreElements()) {
            Header header = headers.nextElement();
            headerCollection.add(new MimeHeader(header.getName(), header.getValue()));
        }
        return headerCollection;
    }

    /**
     * The private constructor means instances come only from MimeMessageHelper.builder(). Text
     * fields stay null until set, and build() treats null and blank the same.
     */
    @NoArgsConstructor(access = AccessLevel.PRIVATE)
    public static class Builder {

        private String from;
        private String to;
        private String cc;
        private String bcc;
        private String subject;
        private String text;
        private String html;
        private LocalDateTime sentDate;

        /**
         * Starts empty so build() takes the single-body path unless attachments are supplied;
         * attachments() replaces this collection rather than adding to it.
         */
        private AttachmentCollection attachments = new AttachmentCollection();

        private MimeHeaderCollection headers = new MimeHeaderCollection();

        /**
         * Rethrows MessagingException unchecked so it can be called from the forEach lambda in
         * build().
         */
        @SneakyThrows
        private static void addBodyPart(MimeMultipart multipart, MimeBodyPart bodyPart) {
            multipart.addBodyPart(bodyPart);
        }

        public Builder from(String from) {
            this.from = from;
            return this;
        }

        public Builder to(String to) {
            this.to = to;
            return this;
        }

        public Builder cc(String cc) {
            this.cc = cc;
            return this;
        }

        public Builder bcc(String bcc) {
            this.bcc = bcc;
            return this;
        }

        public Builder subject(String subject) {
            this.subject = subject;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder html(String html) {
            this.html = html;
            return this;
        }

        public Builder attachments(AttachmentCollection attachments) {
            this.attachments = attachments;
            return this;
        }

        public Builder headers(MimeHeaderCollection headers) {
            this.headers = headers;
            return this;
        }

        /**
         * The value has no zone; build() interprets it in the JVM default zone.
         */
        public Builder sentDate(LocalDateTime sentDate) {
            this.sentDate = sentDate;
            return this;
        }

        @SneakyThrows
        public MimeMessage build() {
            var sessionProperties = new Properties();
            // The session only creates the message. mail.host gives Jakarta Mail a fixed host name
            // for the local address it derives, such as the one inside the generated Message-ID.
            sessionProperties.setProperty("mail.host", "localhost");

            var mimeMessage = new MimeMessage(Session.getInstance(sessionProperties));

            // A null or blank sender leaves From unset; a non-blank value must parse as an
            // address, or InternetAddress throws.
            if (StringUtils.isNotBlank(from)) {
                mimeMessage.setFrom(new InternetAddress(from));
            }

            // Each list is split separately; a null or blank list adds no header of that type.
            setRecipients(mimeMessage, Message.RecipientType.TO, to);
            setRecipients(mimeMessage, Message.RecipientType.CC, cc);
            setRecipients(mimeMessage, Message.RecipientType.BCC, bcc);

            if (StringUtils.isNotBlank(subject)) {
                mimeMessage.setSubject(subject, "UTF-8");
            }

            // Without attachments, the body becomes the message's own content. With attachments,
            // it is wrapped as the first part of multipart/mixed, followed by one part per
            // attachment.
            if (attachments.isEmpty()) {
                setBodyContent(mimeMessage);
            } else {
                var multipart = new MimeMultipart("mixed");
                multipart.addBodyPart(buildBodyPart());

                // Attachments with null content are dropped silently; the rest keep their
                // collection order.
                attachments.stream()
                        .filter(a -> a.content() != null)
                        .map(MimeMessageHelper::toAttachmentBodyPart)
                        .forEach(bodyPart -> addBodyPart(multipart, bodyPart));

                mimeMessage.setContent(multipart);
            }

            for (var mimeHeader : headers) {
                // addHeader appends, so a name already set above, such as Subject, ends up with a
                // second value instead of being replaced.
                mimeMessage.addHeader(mimeHeader.getName(), mimeHeader.getValue());
            }

            if (Objects.nonNull(sentDate)) {
                mimeMessage.setSentDate(Date.from(sentDate.atZone(ZoneId.systemDefault()).toInstant()));
            }

            // Must come after every content and header change: it writes the MIME headers
            // (Content-Type, MIME-Version, Message-ID) from the current content. Any Message-ID
            // passed in headers is overwritten here.
            mimeMessage.saveChanges();
            return mimeMessage;
        }

        /**
         * Both text and html non-blank give multipart/alternative; only html gives an HTML body.
         * Otherwise the body is plain text: null text becomes an empty body, while whitespace text
         * such as "  " is kept as is.
         */
        private void setBodyContent(MimeMessage message) throws MessagingException {
            var hasText = StringUtils.isNotBlank(text);
            var hasHtml = StringUtils.isNotBlank(html);

            if (hasText && hasHtml) {
                message.setContent(buildAlternativeMultipart());
            } else if (hasHtml) {
                message.setContent(html, "text/html; charset=UTF-8");
            } else {
                message.setText(StringUtils.defaultString(text), StandardCharsets.UTF_8.name());
            }
        }

        /**
         * Same three-way choice as setBodyContent, but the result goes into a body part for the
         * mixed multipart; the two methods must change together.
         */
        private MimeBodyPart buildBodyPart() throws MessagingException {
            var bodyPart = new MimeBodyPart();
            var hasText = StringUtils.isNotBlank(text);
            var hasHtml = StringUtils.isNotBlank(html);

            if (hasText && hasHtml) {
                bodyPart.setContent(buildAlternativeMultipart());
            } else if (hasHtml) {
                bodyPart.setContent(html, "text/html; charset=UTF-8");
            } else {
                bodyPart.setContent(StringUtils.defaultString(text), "text/plain; charset=UTF-8");
            }
            return bodyPart;
        }

        /**
         * Called only when both text and html are non-blank. Plain text comes first and HTML last,
         * and under multipart/alternative rules readers prefer the last part they can show.
         */
        private MimeMultipart buildAlternativeMultipart() throws MessagingException {
            var alternativeMultipart = new MimeMultipart("alternative");

            var plainTextPart = new MimeBodyPart();
            plainTextPart.setContent(text, "text/plain; charset=UTF-8");

            var htmlPart = new MimeBodyPart();
            htmlPart.setContent(html, "text/html; charset=UTF-8");

            alternativeMultipart.addBodyPart(plainTextPart);
            alternativeMultipart.addBodyPart(htmlPart);

            return alternativeMultipart;
        }

        // Accepts addresses separated by commas or semicolons
        private void setRecipients(MimeMessage message, Message.RecipientType type, String recipients)
                throws MessagingException {
            if (StringUtils.isBlank(recipients)) {
                return;
            }
            for (var recipient : Arrays.stream(recipients.split("[,;]"))
                    .map(String::trim)
                    .filter(StringUtils::isNotBlank)
                    .toList()) {
                message.addRecipient(type, new InternetAddress(recipient));
            }
        }
    }
}
