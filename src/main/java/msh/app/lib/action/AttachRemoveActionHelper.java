/*
 * Shared engine for removing attachments that match a predicate supplied by a subclass. proceed
 * rejects messages with no attachments, messages that are not multipart, and multipart/signed or
 * multipart/encrypted messages. goMultipart then walks the part tree recursively, calls check for
 * each attachment part, and removes the matches from their enclosing multipart. When anything was
 * removed, nested multiparts are set back on their parts, the message content is reset and saved,
 * and the resulting Content-Type and Content-Transfer-Encoding are copied into the Message
 * wrapper. Logging goes to the trace taken from the context and is skipped when none is
 * registered.
 */
package msh.app.lib.action;

import jakarta.mail.BodyPart;
import jakarta.mail.MessagingException;
import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.io.IOException;

import msh.app.lib.AttachmentCollection;
import msh.app.lib.Message;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.log.iface.IMessageProcessingTrace;
import msh.lib.base.helpers.StringHelper;
import msh.lib.base.iface.IContext;

public abstract class AttachRemoveActionHelper {

	private Message message;
	/**
	 * Looked up from the context once in the constructor; it may be null, in which case each
	 * logging helper does nothing.
	 */
	private IMessageProcessingTrace logger;

	public AttachRemoveActionHelper(IContext ctx, Message message) {		
		logger = (IMessageProcessingTrace) ctx.get(IMessageProcessingTrace.class);
		this.message = message;
	}

	public boolean proceed(IActionDesc desc) {

		try {

			AttachmentCollection attachmentCollection = message.getAttachmentCollection();

			if (attachmentCollection == null || attachmentCollection.isEmpty()) {
				info("No attachments to remove.");
				return false;
			}

			MimeMessage msg = message.getMimeMessage();

			if (!msg.isMimeType("multipart/*")) {
				info("Not mime multipart.");
				return false;
			}

			if (msg.isMimeType("multipart/signed")) {
				info("Cannot remove attachments from signed message.");
				return false;
			}

			if (msg.isMimeType("multipart/encrypted")) {
				info("Cannot remove attachments from encrypted message.");
				return false;
			}

			MimeMultipart mp = (MimeMultipart) msg.getContent();

			if (mp == null) {
				info("Mime multipart is null.");
				return false;
			}

			// Number of parts removed across all nesting levels.
			int attachmentsRemovedCount = goMultipart(msg, mp, attachmentCollection.size(), desc);

			if (attachmentsRemovedCount == -1)
				return false;

			info("Total attachments removed: %d", attachmentsRemovedCount);

			// When nothing was removed, nothing is saved and the result is false.
			if (attachmentsRemovedCount == 0)
				return false;

			info("Refreshing recursively content.");
			refreshMultipart(mp);

			info("Message saving changes.");
			
			Multipart mpart = (Multipart)msg.getContent();
			// The top-level multipart is set back as the message content so saveChanges rebuilds
			// the headers from the edited tree.
			msg.setContent(mpart);
			msg.saveChanges();

			// The wrapper's headers are synced with the rebuilt MIME headers; getHeader with ','
			// joins several values with a comma.
			message.setHeader("Content-Type", msg.getContentType());
			message.setHeader("Content-Transfer-Encoding", msg.getHeader("Content-Transfer-Encoding", ","));

			return true;

		} 
		catch (Exception ex) {
			exception(ex);
		}

		return false;
	}

	/**
	 * Returns true when the attachment part should be removed. It is called only for parts with an
	 * attachment disposition that are not message/rfc822, and an exception thrown here ends the
	 * whole proceed call with false and nothing saved.
	 */
	protected abstract boolean check(BodyPart bp, IActionDesc action) throws Exception;

	protected void info(String format, Object ...arguments) {
		if (logger == null) return;
		logger.info(String.format(format, arguments));
	}

	protected void warn(String format, Object ...arguments) {
		if (logger == null) return;
		logger.warning(String.format(format, arguments));
	}

	protected void exception(Exception ex) {
		if (logger == null) return;
		logger.exception(ex);
	}

	private int goMultipart(MimeMessage msg, Multipart mp, int attachmentsCount, IActionDesc action) throws Exception {

		info("Scanning multipart content...");

		int attachmentsRemovedCount = 0;
		String mpContentType = mp.getContentType();
		if (mpContentType == null) mpContentType = "";
		// Line breaks and tabs from folded headers are stripped so the log entry stays on one
		// line.
		mpContentType = mpContentType.replaceAll("[\r\n\t]", "");
		int mpCount = mp.getCount();

		info("Multipart content type '%s', count: %d", mpContentType, mpCount);

		for (int i = 0; i < mpCount; i++) {

			info("Analyzing bodypart...");

			BodyPart bp = mp.getBodyPart(i);

			if (bp == null) {
				info("Bodypart is null: %d", i);
				continue;
			}

			// Nested multiparts are recursed into and their removals are added to this level's
			// count; a nested multipart is never removed itself.
			if (bp.isMimeType("multipart/*")) {
				Multipart mPart = (Multipart) bp.getContent();
				info("Bodypart is multipart, going through all parts...");
				attachmentsRemovedCount += goMultipart(msg, mPart, attachmentsCount, action);
			}
			else {
				String bpContentType = bp.getContentType();
				info("Bodypart content type: %s", bpContentType != null ? bpContentType.replaceAll("\r\n\t", " ") : bpContentType);

				try {
					String disposition = bp.getDisposition();
					if (disposition == null || !StringHelper.equalsIgnoreCase(disposition, Part.ATTACHMENT)) {
						info("It's not an attachment, going to the next...");
						continue;
					}
				}
				catch (MessagingException ex) {
					warn("BodyPart is probably not an attachment. Cannot parse Content-Disposition header.");
					warn("%s", ex.getMessage());
					continue;
				}

				// Attached emails are always kept, and check is not consulted for them.
				if (bp.isMimeType("message/rfc822")) {
					info("It's an attached email, going to the next...");
				}
				else {
					
					info("Bodypart is an attachment.");

					String[] contentID = bp.getHeader("Content-ID");
					// A Content-ID only changes the log message; such inline parts are still
					// passed to check.
					if (contentID != null) {
						info("It's not a normal attachment, it's an inline object.");
					}

					if (!check(bp, action)) {
						info("Not match.");
					}
					else {
						info("Match. Removing attachment.");
						attachmentsRemovedCount++;
						info("Removing this bodypart (attachment)...");
						// After a removal the count is refreshed and i is set to -1, so the loop
						// restarts at index 0; earlier parts, nested multiparts included, are
						// scanned again, but removed parts are gone, so each one is counted once.
						mp.removeBodyPart(bp);
						mpCount = mp.getCount();
						info("Current message bodyparts count: %d", mpCount);
						i = -1;
					}

				}

			}

		}

		return attachmentsRemovedCount;
	}

	/**
	 * Walks the tree depth first and sets each nested multipart back on its part, so enclosing
	 * parts reflect their edited children; embedded messages are left alone, and each part is cast
	 * to MimeBodyPart.
	 */
	private void refreshMultipart(Multipart mp) throws MessagingException, IOException {
		for (int i = 0; i < mp.getCount(); i++) {

			MimeBodyPart body = (MimeBodyPart) mp.getBodyPart(i);

			if (body.isMimeType("message/rfc822")) {
				info("Bodypart is a nested/embeded message. Do nothing.");
				continue;
			} 
			else if (body.isMimeType("multipart/*")) {
				Multipart mpart = (Multipart)body.getContent();
				refreshMultipart(mpart);
				body.setContent(mpart);
				continue;
			}
			else {
				// If body is simple, do nothing
			}
		}
	}

}
