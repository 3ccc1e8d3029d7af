/*
 * Adds one attachment to the message's MIME content. The attachment comes either from a stored
 * attachment looked up by id in the context, or from a file path pattern that is expanded with
 * message variables and loaded through a loader service. proceed chooses the source, and both
 * paths end in attach. attach either appends a part to an existing multipart/mixed body or wraps
 * the current body into a new multipart/mixed next to the attachment. Exceptions are passed to
 * exception and turned into false, so callers only learn whether an attachment was added.
 */
package msh.app.lib.action;

import jakarta.activation.DataHandler;
import jakarta.activation.DataSource;
import jakarta.mail.MessagingException;
import jakarta.mail.Multipart;
import jakarta.mail.internet.InternetHeaders;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.internet.MimeUtility;
import jakarta.mail.util.ByteArrayDataSource;

import java.io.InputStream;
import java.util.Optional;
import java.util.stream.Stream;

import msh.app.lib.Header;
import msh.app.lib.Message;
import msh.app.lib.action.desc.AttachAddActionDesc;
import msh.app.lib.action.iface.ActionBase;
import msh.app.lib.attachments.StoredAttachment;
import msh.app.lib.attachments.StoredAttachmentCollection;
import msh.app.lib.log.iface.IMessageProcessingTrace;
import msh.app.lib.templates.ContentFormatType;
import msh.app.lib.variables.MessageSubjectVar;
import msh.app.lib.variables.MessageVar;
import msh.app.lib.variables.MiscVar;
import msh.app.lib.variables.VariablesParser;
import msh.lib.base.helpers.StringHelper;
import msh.lib.base.iface.IContext;

public class AttachAddAction extends ActionBase<AttachAddActionDesc> {

    private static final String UTF8 = "UTF-8";
    private static final String CONTENT_TRANSFER_ENCODING = "Content-Transfer-Encoding";
    private static final String CONTENT_DISPOSITION = "Content-Disposition";
    private static final String CONTENT_ID = "Content-ID";

    /**
     * The message whose MimeMessage is changed in place; its own Content-Type and
     * Content-Transfer-Encoding headers are synced after a rebuild.
     */
    private final Message message;
    private final IContext ctx;

    public AttachAddAction(IContext ctx, Message message) {
        super(ctx);
        this.ctx = ctx;
        this.message = message;
    }

    @Override
    public boolean proceed(AttachAddActionDesc desc) {
        try {
            if (desc.isStoredAttachment()) {
                // A stored attachment takes priority, so any file path in the descriptor is
                // ignored in this case.
                return proceedWithStoredAttachment(desc.getAttachmentId());
            }

            String filePath = this.resolveFilePath(desc.getFilePath());
            // Covers both an empty pattern and the null that resolveFilePath returns when an
            // expanded path adds parent steps.
            if (StringHelper.isNullOrEmpty(filePath)) {
                info("Attachment file path is empty. Skipping.");
                return false;
            }

            info("Add attachment '%s'.", filePath);
            // A loader registered in the context is preferred; the system loader is only the
            // fallback.
            AttachmentLoaderService loader = Optional
                    .ofNullable(this.ctx.getAs(AttachmentLoaderService.class))
                    .orElseGet(SystemAttachmentLoaderService::new);
            // The trace is set before every load, including on a loader instance shared through
            // the context.
            loader.setMessageProcessingTrace(this.ctx.getAs(IMessageProcessingTrace.class));
            // An empty result from the loader yields false without any further log line.
            return loader
                    .load(filePath)
                    .map(this::attach)
                    .orElse(false);

        } catch (Exception e) {
            this.exception(e);
            return false;
        }
    }

    private boolean proceedWithStoredAttachment(String attachmentId) {
        info("Add stored attachment '%s'.", attachmentId);
        // A new collection stands in when the context holds none, so the lookup below still runs
        // instead of failing on null.
        StoredAttachmentCollection attachments = Optional
                .ofNullable(this.ctx.getAs(StoredAttachmentCollection.class))
                .orElseGet(StoredAttachmentCollection::new);
        return attachments.findById(attachmentId)
                .map(this::attachStored)
                .orElseGet(() -> {
                    info("Stored attachment '%s' not found. Skipping.", attachmentId);
                    return false;
                });
    }

    private boolean attachStored(StoredAttachment stored) {
        ByteArrayDataSource dataSource = new ByteArrayDataSource(
                stored.content(),
                stored.contentType());
        // The name becomes the attachment's file name in attachmentBodyPart.
        dataSource.setName(stored.fileName());
        return this.attach(dataSource);
    }

    private String resolveFilePath(String filePathPattern) {
        // Null or empty patterns are returned unchanged so proceed can skip them.
        if (StringHelper.isNullOrEmpty(filePathPattern)) {
            return filePathPattern;
        }

        info("Resolving attachment file path pattern '%s'.", filePathPattern);
        VariablesParser parser = new VariablesParser(this.ctx, this.message);
        parser.add(new MessageVar(this.ctx));
        parser.add(new MessageSubjectVar());
        parser.add(new MiscVar());

        // Parent steps written in the pattern itself are allowed; only extra steps that come from
        // variable values are rejected by the check below.
        String filePath = parser.proceed(filePathPattern, ContentFormatType.TEXT);
        // Expanded values may not add parent directory steps to the configured path.
        if (FileAttachmentsResolver.parentSteps(filePath) > FileAttachmentsResolver.parentSteps(filePathPattern)) {
            info("File path '%s' leaves the configured location. Skipping.", filePath);
            return null;
        }
        return filePath;
    }

    private boolean attach(DataSource dataSource) {
        try {
            MimeMessage mimeMessage = this.message.getMimeMessage();
            if (mimeMessage.isMimeType("multipart/mixed")) {
                Multipart mixed = (Multipart) mimeMessage.getContent();
                mixed.addBodyPart(this.attachmentBodyPart(dataSource));
                // Setting the same multipart again marks the content as changed, so saveChanges
                // regenerates headers such as the boundary parameter.
                mimeMessage.setContent(mixed);
                mimeMessage.saveChanges();
                info("Attachment added to existing multipart/mixed content.");
                return true;
            }

            // Other multipart subtypes are refused. Alternative, related and non-multipart bodies
            // fall through and become the first part of a new mixed container.
            if (mimeMessage.isMimeType("multipart/*")
                    && !mimeMessage.isMimeType("multipart/alternative")
                    && !mimeMessage.isMimeType("multipart/related")) {
                info("Cannot add attachment, content type '%s' is not supported.",
                        mimeMessage.getContentType());
                return false;
            }

            MimeBodyPart bodyPart = this.wrapCurrentContent(mimeMessage);
            MimeMultipart mixed = new MimeMultipart();
            mixed.addBodyPart(bodyPart);
            mixed.addBodyPart(this.attachmentBodyPart(dataSource));
            mimeMessage.setContent(mixed);
            mimeMessage.saveChanges();
            // saveChanges can fold the new Content-Type across lines; carriage returns are removed
            // before the value is copied into the message's own header.
            this.message.setHeader(Header.CONTENT_TYPE, mimeMessage.getContentType().replaceAll("\r", ""));
            // The old transfer encoding belonged to the single-part body and now travels inside
            // the wrapped part.
            this.message.removeHeader(CONTENT_TRANSFER_ENCODING);
            info("Message content rebuilt as multipart/mixed with attachment.");
            return true;

        } catch (Exception e) {
            this.exception(e);
            return false;
        }
    }

    private MimeBodyPart wrapCurrentContent(MimeMessage mimeMessage) throws Exception {
        // Alternative or related content is nested as a whole, keeping its inner structure.
        if (mimeMessage.getContent() instanceof Multipart multipart) {
            MimeBodyPart bodyPart = new MimeBodyPart();
            bodyPart.setContent(multipart);
            return bodyPart;
        }

        // Only these content headers are copied, so the wrapped part keeps the body's type and
        // encoding while the envelope headers stay on the message.
        InternetHeaders headers = new InternetHeaders();
        Stream.of(
                Header.CONTENT_TYPE.toString(),
                CONTENT_TRANSFER_ENCODING,
                CONTENT_DISPOSITION,
                CONTENT_ID)
                .forEach(name -> AttachAddAction.copyHeader(mimeMessage, headers, name));

        try (InputStream raw = mimeMessage.getRawInputStream()) {
            // The raw bytes are still transfer-encoded and are paired with the copied
            // Content-Transfer-Encoding, so they are not decoded and re-encoded.
            return new MimeBodyPart(headers, raw.readAllBytes());
        } catch (MessagingException e) {
            // Fallback when no raw stream is available: the part takes the decoded content from
            // the data handler, and the copied headers are not used.
            MimeBodyPart bodyPart = new MimeBodyPart();
            bodyPart.setDataHandler(mimeMessage.getDataHandler());
            return bodyPart;
        }
    }

    private static void copyHeader(MimeMessage mimeMessage, InternetHeaders headers, String name) {
        try {
            Optional.ofNullable(mimeMessage.getHeader(name, null))
                    .ifPresent(v -> headers.setHeader(name, v));
        } catch (MessagingException e) {
            // The forEach lambda cannot throw a checked exception, so the error is wrapped; it
            // leaves wrapCurrentContent and is caught in attach.
            throw new IllegalStateException(e);
        }
    }

    private MimeBodyPart attachmentBodyPart(DataSource dataSource) throws Exception {
        MimeBodyPart attachmentPart = new MimeBodyPart();
        attachmentPart.setDataHandler(new DataHandler(dataSource));
        // The file name is B-encoded as UTF-8 so non-ASCII names survive in the header;
        // MimeUtility.encodeText returns plain ASCII names unchanged.
        attachmentPart.setFileName(MimeUtility.encodeText(dataSource.getName(), UTF8, "B"));
        return attachmentPart;
    }
}
