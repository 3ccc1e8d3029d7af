/*
 * Replaces qualifying attachments of a multipart message with zip-compressed copies. proceed walks
 * the top-level parts and keeps only those whose disposition is attachment. It then drops names
 * already matching *.zip, parts below the configured size threshold, and names or content types
 * matching the semicolon-separated skip lists. Each remaining part is read into memory, zipped
 * under its decoded file name and removed, and a new application/zip part is appended; the scan
 * then restarts from the first part. Finally the message changes are saved; any exception is
 * logged and yields false.
 */
package msh.app.lib.action;

import jakarta.mail.BodyPart;
import jakarta.mail.MessagingException;
import jakarta.mail.Part;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.internet.MimeUtility;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import msh.app.lib.Message;
import msh.app.lib.action.desc.AttachCompressActionDesc;
import msh.app.lib.action.iface.ActionBase;
import msh.app.lib.helpers.CommonHelper;
import msh.lib.base.helpers.RegexHelper;
import msh.lib.base.helpers.StringHelper;
import msh.lib.base.helpers.ZipHelper;
import msh.lib.base.iface.IContext;

import org.apache.commons.io.IOUtils;

public class AttachCompressAction extends ActionBase<AttachCompressActionDesc> {

	/**
	 * Wrapper whose MIME message is edited in place by proceed.
	 */
	private Message message;

	public AttachCompressAction(IContext ctx, Message message) {
		super(ctx);
		this.message = message;
	}

	@Override
	public boolean proceed(AttachCompressActionDesc action) {
		try {

			// An empty attachment collection ends the action early with false, before the MIME
			// content is parsed.
			if (message.getAttachmentCollection().size() == 0) {
				info("No attachments to compress.");
				return false;
			}

			MimeMessage msg = message.getMimeMessage();
			Object contentObj = msg.getContent();

			if (!(contentObj instanceof MimeMultipart)) 
				throw new UnsupportedOperationException("[INTERNAL ERROR] message content should be MimeMultipart");

			MimeMultipart mp = (MimeMultipart) contentObj;
			int mpCount = mp.getCount();

			for (int i = 0; i < mpCount; i++) {

				BodyPart bp = mp.getBodyPart(i);

				try {
					String disposition = bp.getDisposition();
					if (disposition == null) continue;
					// Only parts with an explicit attachment disposition are candidates; inline
					// parts and parts without a disposition stay untouched.
					if (!StringHelper.equalsIgnoreCase(disposition, Part.ATTACHMENT)) continue;
				}
				catch (MessagingException ex) {
					warn("BodyPart is probably not an attachment. Cannot parse Content-Disposition header.");
					warn("%s", ex.getMessage());
					continue;
				}

				String attachFileName = bp.getFileName();
				if (attachFileName != null && !attachFileName.isEmpty()) {
					try {
						// Encoded-word names are decoded so the zip entry and the new name use
						// readable text; if the charset is unsupported the raw header value is
						// kept.
						attachFileName = MimeUtility.decodeText(attachFileName);
					}
					catch (UnsupportedEncodingException ignored) { }
				}

				// getSize can return -1 when the size cannot be determined; such a value falls
				// under any non-negative threshold below and the part is skipped.
				int attachSize = bp.getSize();
				info(String.format("File [%s] size [%d].", attachFileName, attachSize));

				// Already-zipped names are skipped first; this also keeps the restarted scan from
				// compressing the replacement parts again, since each new part is named with a
				// .zip suffix.
				if (RegexHelper.matchOnlyWithAsterisk(attachFileName, "*.zip")) {
					info("Compressed attachment. Skipping.");
					continue;
				}

				{
					// The configured value is converted to bytes using its unit; a part exactly at
					// the threshold is compressed, and only smaller ones are skipped.
					long actionSize = CommonHelper.recalculateBytes(action.getValue(), action.getUnit());

					if (attachSize < actionSize) {
						info(String.format("Size '%d' is less than required '%d' (bytes). Skipping.", bp.getSize(), actionSize));
						continue;
					}
				}

				boolean shouldSkip = false;
				{
					// Skip patterns are separated by semicolons, e.g. '*.pdf;*.png'; the first
					// matching pattern ends the search.
					String[] skipFileNames = action.getSkipFileName().split(";");
					for (String skip : skipFileNames) {
						if (RegexHelper.matchOnlyWithAsterisk(attachFileName, skip)) {
							info(String.format("Filename match skip pattern '%s'.", skip));
							shouldSkip = true;
							break;
						}
					}

					if (shouldSkip)
						continue;
				}

				{
					// Only the media type before the first semicolon is compared, e.g.
					// 'text/plain; charset=utf-8' becomes 'text/plain'.
					String[] splitContentType = bp.getContentType().split(";");
					if (splitContentType.length > 0) {
						String fileType = splitContentType[0];
						String[] skipType = action.getSkipFileType().split(";");
						for (String skip : skipType) {
							if (RegexHelper.matchOnlyWithAsterisk(fileType, skip)) {
								info(String.format("Content type '%s' match skip pattern '%s'.", fileType, skip));
								shouldSkip = true;
								break;
							}
						}
					}

					if (shouldSkip)
						continue;
				}

				byte[] decodedContent = null;
				{
					Object bpContent = bp.getContent();

					// Text content arrives already decoded to a String and is re-encoded as UTF-8,
					// so the zipped entry holds UTF-8 bytes whatever the original charset was.
					if (bpContent instanceof String) {
						String decodeText = (String) bpContent;
						decodedContent = decodeText.getBytes("UTF-8");
					}
					else if (bpContent instanceof InputStream) {
						InputStream stream = (InputStream) bpContent;
						// Binary content is read fully into memory, so the whole attachment and
						// its zip exist as byte arrays at the same time.
						decodedContent = IOUtils.toByteArray(stream);
					}
					else {
						// Nested messages and other content objects are never compressed; only
						// diagnostics are logged before moving on.
						if (bpContent instanceof MimeMessage) {
							info("The attachment is the RFC822 message (email). Skipping.");
						}
						else {
							info("Cannot compress attachment. Unknown format.");
							info(String.format("Content-Type: %s", bp.getContentType()));

							String[] contentDispositonHeaders = bp.getHeader("Content-Disposition");
							if (contentDispositonHeaders != null) {
								String contentDisposition = contentDispositonHeaders.length == 0 ? "" : contentDispositonHeaders[0];
								info(String.format("Content-Disposition: %s", contentDisposition.replaceAll("\\n", "")));
							}

							String[] contentTransferEncodingHeaders = bp.getHeader("Content-Transfer-Encoding");
							if (contentTransferEncodingHeaders != null) {
								String contentTransferEncoding = contentTransferEncodingHeaders.length == 0 ? "" : contentTransferEncodingHeaders[0];
								info(String.format("Content-Transfer-Encoding: %s", contentTransferEncoding.replaceAll("\\n", "")));
							}

							info(String.format("Content class: %s", bpContent.toString()));
						}
						continue;
					}
				}

				info("Compressing...");

				// The original part is removed before the replacement is appended, so the part
				// count stays the same and mpCount remains valid.
				mp.removeBodyPart(bp);

				byte[] compressedAttach = ZipHelper.zipBytes(attachFileName, decodedContent);
				// Non-ASCII names become a UTF-8 base64 encoded-word so the header stays ASCII;
				// the same encoded name goes into Content-Type, the filename and
				// Content-Disposition.
				String newFileName = MimeUtility.encodeText(attachFileName + ".zip", "UTF-8", "B");
				MimeBodyPart bpAttach = new MimeBodyPart();
				bpAttach.setContent(compressedAttach, String.format("application/zip; filename=\"%s\"", newFileName));
				bpAttach.setFileName(newFileName);
				bpAttach.setDisposition(String.format("attachment; filename=\"%s\"", newFileName));
				mp.addBodyPart(bpAttach);

				// Share of bytes saved, truncated toward zero: 1000 bytes zipped to 250 gives
				// (1000-250)/1000*100 = 75.
				int percent = (int)(((float) (decodedContent.length - compressedAttach.length) / decodedContent.length) * 100);
				info(String.format("Approximate compression: %d pct", percent));

				// Parts have shifted; restart the scan from the first part
				i = -1;
			}

			// saveChanges updates the message headers from the edited multipart, and it also runs
			// when no part was compressed.
			msg.saveChanges();

			// The content is fetched again after saving and must still be multipart; otherwise the
			// catch below logs the error and false is returned.
			Object newMessageContentObj = msg.getContent();

			if (!(newMessageContentObj instanceof MimeMultipart)) 
				throw new UnsupportedOperationException("[INTERNAL ERROR] message content should be MimeMultipart");

			mp = (MimeMultipart) newMessageContentObj;

			{
				ByteArrayOutputStream ostream = new ByteArrayOutputStream();
				byte[] byteArrayBody = null;

				try {
					mp.writeTo(ostream);
					byteArrayBody = ostream.toByteArray();
				}
				finally {
					IOUtils.closeQuietly(ostream);
				}
			}

			// true means the scan finished and changes were saved, not that at least one
			// attachment was compressed.
			return true;

		} 
		catch (Exception ex) {
			exception(ex);
		}
		return false;
	}

}
