/*
 * Takes the place of a send: instead of delivering the MimeMessage, it extracts the HTML and text
 * bodies, attachments, headers, ID, sent date, sender, recipients and subject, logs a summary to
 * the optional trace, and passes a TestMessage built from them to the consumer given at
 * construction. Failures are logged rather than thrown.
 */
package msh.pm.admin.tree.rulestester.service;

import jakarta.mail.internet.MimeMessage;

import java.util.Optional;
import java.util.function.Consumer;

import lombok.RequiredArgsConstructor;
import lombok.Setter;

import msh.app.lib.helpers.MimeAttachmentsHelper;
import msh.app.lib.helpers.MimeMessageHelper;
import msh.app.lib.helpers.MimeMessageHtmlExtractor;
import msh.app.lib.log.iface.IMessageProcessingTrace;
import msh.app.lib.rulestester.TestMessage;
import msh.app.lib.sendmessage.SendMessageService;
import msh.app.lib.templates.ContentFormatType;
import msh.lib.base.helpers.StringHelper;

@RequiredArgsConstructor
public class RulesTesterSendMessageService implements SendMessageService {

	/**
	 * Receives each captured message; set once by the Lombok constructor.
	 */
	private final Consumer<TestMessage> testMessageConsumer;
	/**
	 * Settable after construction; while it is null, every info and exception log call is skipped.
	 */
	@Setter
	private IMessageProcessingTrace messageProcessingTrace;

	@Override
	public void send(MimeMessage message) {
		try {
			logInfo("Sending...");
			// A message lacking an HTML or a text part gets an empty string for that body rather
			// than failing.
			var html = MimeMessageHtmlExtractor.extract(message, ContentFormatType.HTML).orElse(StringHelper.empty());
			var text = MimeMessageHtmlExtractor.extract(message, ContentFormatType.TEXT).orElse(StringHelper.empty());
			var attachmentCollection = MimeAttachmentsHelper.extractAttachments(message);
			var headersCollection = MimeMessageHelper.getHeaderCollection(message);
			var messageID = message.getMessageID();
			var sentDate = MimeMessageHelper.getSentDate(message);
			var from = MimeMessageHelper.getFrom(message);
			var recipientsTo = MimeMessageHelper.getRecipients(message, MimeMessage.RecipientType.TO);
			var recipientsCc = MimeMessageHelper.getRecipients(message, MimeMessage.RecipientType.CC);
			var recipientsBcc = MimeMessageHelper.getRecipients(message, MimeMessage.RecipientType.BCC);
			var subject = message.getSubject();
			// Bcc recipients are extracted but left out of this logged summary; they still reach
			// the consumer.
			logInfo("MessageID: " + messageID);
			logInfo("SentDate: " + sentDate);
			logInfo("From: " + from);
			logInfo("To: " + recipientsTo);
			logInfo("Cc: " + recipientsCc);
			logInfo("Subject: " + subject);
			// Status is fixed at "N/A" and finalTrace is empty; To, Cc and Bcc come from recipient
			// lists, not headers.
			var autoreplyMessage = new TestMessage("N/A", messageID, StringHelper.empty(),
					sentDate, from, recipientsTo, recipientsCc, recipientsBcc, subject, html, text, headersCollection, attachmentCollection);
			// The consumer runs inside the try, so an exception it throws is logged like an
			// extraction failure and send returns normally.
			testMessageConsumer.accept(autoreplyMessage);
		} catch (Exception e) {
			// A failure during extraction means nothing reaches the consumer for this message.
			logException(e);
		}
	}

	private void logInfo(String message) {
		Optional.ofNullable(messageProcessingTrace)
				.ifPresent(trace -> trace.info(message));
	}

	private void logException(Exception e) {
		Optional.ofNullable(messageProcessingTrace)
				.ifPresent(trace -> trace.exception(e));
	}
}
