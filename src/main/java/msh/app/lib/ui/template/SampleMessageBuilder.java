/*
 * Builds a fixed sample Message for template previews: a MIME message from one sender to one TO
 * and one CC recipient, with a subject, empty plain and HTML alternatives, and two attachments of
 * set sizes. The same recipient collection feeds both the MIME recipient headers and the Message's
 * participant list, where a FROM entry is added first. Checked exceptions from the mail API
 * surface unchecked through @SneakyThrows.
 */
package msh.app.lib.ui.template;

import jakarta.activation.DataHandler;
import jakarta.mail.Session;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.util.ByteArrayDataSource;

import java.util.Optional;
import java.util.Properties;

import lombok.SneakyThrows;

import msh.app.lib.Attachment;
import msh.app.lib.AttachmentCollection;
import msh.app.lib.MailAddress;
import msh.app.lib.Message;
import msh.app.lib.Participant;
import msh.app.lib.ParticipantCollection;
import msh.app.lib.ParticipantType;
import msh.lib.base.helpers.GuidHelper;

public class SampleMessageBuilder {
	@SneakyThrows
	public static Message createSampleMessageForPreview() {
		var sender = "sender@domain.example";
		var recipients = new ParticipantCollection();
		recipients.add(new Participant(ParticipantType.TO, MailAddress.from("to-recipient@other-domain.example")));
		recipients.add(new Participant(ParticipantType.CC, MailAddress.from("cc-recipient@mail.example")));

		var sessionProperties = new Properties();
		sessionProperties.setProperty("mail.host", "localhost");
		// The session is needed only to construct the MimeMessage; the host property is never used
		// by the code here.
		var session = Session.getInstance(sessionProperties);
		var mimeMessage = new MimeMessage(session);
		mimeMessage.setFrom(new InternetAddress(sender));
		// Casting the stream's iterator method to Iterable lets a for-each walk the stream once.
		for (var participant : (Iterable<Participant>) recipients.stream()::iterator) {
			// Any type other than CC or BCC, FROM included, becomes a TO recipient.
			var recipientType = switch (participant.type()) {
			case CC:
				yield jakarta.mail.Message.RecipientType.CC;
			case BCC:
				yield jakarta.mail.Message.RecipientType.BCC;
			default:
				yield jakarta.mail.Message.RecipientType.TO;
			};

			mimeMessage.addRecipient(recipientType, participant.mailAddress());
		}

		mimeMessage.setSubject("Some random subject for preview message.");

		var textPart = new MimeBodyPart();
		textPart.setText("", "utf-8", "plain");
		var htmlPart = new MimeBodyPart();
		htmlPart.setText("", "utf-8", "html");
		// The text and HTML parts are alternatives of one body; below, that body is wrapped as the
		// first part of a "mixed" multipart, giving mixed[alternative[text, html], notes.txt,
		// invoice.pdf].
		var multipart = new MimeMultipart("alternative");
		multipart.addBodyPart(textPart);
		multipart.addBodyPart(htmlPart);

		var attachmentCollection = new AttachmentCollection();
		attachmentCollection.add(new Attachment("notes.txt", 78848, "text/plain"));
		attachmentCollection.add(new Attachment("invoice.pdf", 1048576, "application/pdf"));

		var bodyPart = new MimeBodyPart();
		bodyPart.setContent(multipart);
		multipart = new MimeMultipart("mixed");
		multipart.addBodyPart(bodyPart);

		for (var attachment : attachmentCollection) {
			// A null content type falls back to the generic binary type.
			var actualContentType = Optional.ofNullable(attachment.contentType())
					.orElse("application/octet-stream");

			var messageBodyPart = new MimeBodyPart();
			// The data is zero bytes of the declared size, so invoice.pdf carries 1048576 bytes
			// with no real content.
			var dataSource = new ByteArrayDataSource(new byte[attachment.size()], actualContentType);
			messageBodyPart.setDataHandler(new DataHandler(dataSource));
			messageBodyPart.setFileName(attachment.fileName());
			multipart.addBodyPart(messageBodyPart);
		}

		mimeMessage.setContent(multipart);
		// Updates the derived headers from the content just set, before the message is wrapped.
		mimeMessage.saveChanges();

		var participants = new ParticipantCollection();
		participants.add(new Participant(ParticipantType.FROM, MailAddress.from(sender)));
		participants.addAll(recipients);

		var message = new Message(GuidHelper.random12(), mimeMessage, participants);
		return message;
	}
}
