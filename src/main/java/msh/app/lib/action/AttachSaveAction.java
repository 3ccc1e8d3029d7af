/*
 * Writes each top-level attachment of a multipart message to a file in a directory computed from a
 * template. proceed expands the directory path through variable substitution, takes the saver
 * service from the context or falls back to a default one, and lets the saver prepare the
 * directory. It then walks the top-level parts. Each part with an attachment disposition gets a
 * decoded, filesystem-safe and unique name before it goes to the saver; a failure on one part is
 * logged and the loop continues.
 */
package msh.app.lib.action;

import jakarta.mail.BodyPart;
import jakarta.mail.MessagingException;
import jakarta.mail.Part;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.internet.MimeUtility;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import msh.app.lib.AttachmentCollection;
import msh.app.lib.Message;
import msh.app.lib.action.desc.AttachSaveActionDesc;
import msh.app.lib.action.iface.ActionBase;
import msh.app.lib.log.iface.IMessageProcessingTrace;
import msh.app.lib.templates.ContentFormatType;
import msh.app.lib.variables.MessageSubjectVar;
import msh.app.lib.variables.MessageVar;
import msh.app.lib.variables.MiscVar;
import msh.app.lib.variables.VariablesParser;
import msh.lib.base.helpers.FsUtils;
import msh.lib.base.helpers.StringHelper;
import msh.lib.base.iface.IContext;

public class AttachSaveAction extends ActionBase<AttachSaveActionDesc> {

	private final Message message;
	private final IContext ctx;

	public AttachSaveAction(IContext ctx, Message message) {
		super(ctx);
		this.ctx = ctx;
		this.message = message;
	}

	@Override
	public boolean proceed(AttachSaveActionDesc action) {
		try {
			AttachmentCollection attachmentCollection = message.getAttachmentCollection();

			if (Objects.isNull(attachmentCollection) || attachmentCollection.isEmpty()) {
				info("No attachments to save.");
				return false;
			}

			MimeMessage mimeMessage = message.getMimeMessage();

			if (!mimeMessage.isMimeType("multipart/*")) {
				info("Not mime multipart.");
				return false;
			}

			File dir = resolveDirectory(action);
			if (Objects.isNull(dir)) return false;

			// A saver registered in the context is used first; otherwise a new default instance is
			// created for this call. The saver receives the trace so its logging goes to the same
			// place.
			AttachmentSaverService saver = Optional.ofNullable(ctx.<AttachmentSaverService>getAs(AttachmentSaverService.class))
					.orElseGet(SystemAttachmentSaverService::new);
			saver.setMessageProcessingTrace(ctx.<IMessageProcessingTrace>getAs(IMessageProcessingTrace.class));

			if (!saver.prepareDirectory(dir)) return false;

			MimeMultipart mp = (MimeMultipart) mimeMessage.getContent();

			int mpCount = mp.getCount();
			int attachIndex = 0;
			// Names already used during this call, so duplicates get a numbered suffix instead of
			// overwriting each other.
			HashSet<String> usedNames = new HashSet<>();
			for (int i = 0; i < mpCount; i++) {
				try {
					BodyPart bp = mp.getBodyPart(i);

					String disposition = bp.getDisposition();
					if (Objects.isNull(disposition)) continue;
					if (!StringHelper.equalsIgnoreCase(disposition, Part.ATTACHMENT)) continue;

					String attachName = bp.getFileName();

					if (Objects.isNull(attachName) || attachName.isBlank()) {
						info("Attachment doesn't have a name. Using message id and counter as filename.");
						// A nameless attachment gets '<message id>.<n>', where n counts only
						// nameless parts, e.g. the second one gives '<id>.1'; embedded messages
						// also get '.eml'.
						attachName = String.format("%s.%d", message.getMshId(), attachIndex++);
						if (bp.isMimeType("message/rfc822") && !attachName.endsWith(".eml")) {
							info("Attachment is an embedded message. Appending .eml extension to filename.");
							attachName += ".eml";
						}
					}

					try {
						attachName = MimeUtility.decodeText(attachName);
					} catch (UnsupportedEncodingException ignored) {
					}

					// Characters that are invalid in file names are replaced with '_' before the
					// uniqueness check, so names that become equal after escaping still get
					// distinct files.
					attachName = FsUtils.escapeInvalidCharacters(attachName, "_", true);
					attachName = uniqueName(attachName, usedNames);

					String fullAttachPath = FsUtils.combinePath(dir.getAbsolutePath(), attachName);

					// Errors from one part are caught below, so the remaining attachments are
					// still saved.
					saver.save(new File(fullAttachPath), bp);
				} catch (MessagingException ex) {
					warn("BodyPart is probably not an attachment. Cannot parse Content-Disposition header.");
					warn(ex.getMessage());
				} catch (Exception ex) {
					info("Cannot write attachment to file. Skipping.");
					info(ex.getMessage());
				}
			}

		} catch (Exception ex) {
			exception(ex);
		}
		return false;
	}

	private File resolveDirectory(AttachSaveActionDesc action) {
		VariablesParser parser = new VariablesParser(ctx, message);
		parser.add(new MessageVar(ctx));
		parser.add(new MessageSubjectVar());
		parser.add(new MiscVar());

		info(String.format("Resolving directory '%s'.", action.getDirPath()));
		// Variables in the configured path are expanded as plain text, then characters invalid in
		// directory paths are replaced with '_'.
		String dirPath = FsUtils.escapeInvalidCharactersDir(parser.proceed(action.getDirPath(), ContentFormatType.TEXT), "_");
		if (StringHelper.isNullOrEmpty(dirPath)) {
			info("Directory path is empty, skipping.");
			return null;
		}

		return new File(dirPath);
	}

	/**
	 * Returns the name unchanged when first seen; otherwise it inserts '(n)' before the extension
	 * with the lowest free n, e.g. 'a.txt' a second time gives 'a(1).txt' and a third time
	 * 'a(2).txt'. A dot at index 0 does not count as an extension, so '.profile' becomes
	 * '.profile(1)'.
	 */
	private String uniqueName(String name, Set<String> usedNames) {
		if (usedNames.add(name)) return name;

		int dot = name.lastIndexOf('.');
		String base = dot > 0 ? name.substring(0, dot) : name;
		String ext = dot > 0 ? name.substring(dot) : "";

		int counter = 1;
		while (true) {
			String candidate = String.format("%s(%d)%s", base, counter, ext);
			if (usedNames.add(candidate)) return candidate;
			counter++;
		}
	}

}
