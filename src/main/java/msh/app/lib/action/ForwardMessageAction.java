/*
 * Forwards the processed message as a new email. proceed resolves the sender, recipient and
 * subject patterns through one VariablesParser. It then builds an HTML body and a text body, each
 * from an optional template, an optional "Forwarded message" block and the original body. Headers
 * start from the constructor's collection, threading headers are added, and attachments are
 * gathered recursively from the original multipart content. The result goes to the
 * SendMessageService taken from the context. A step that throws skips every later step, including
 * the send, and is reported through exception.
 */
package msh.app.lib.action;

import jakarta.mail.BodyPart;
import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeUtility;

import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

import msh.app.lib.Attachment;
import msh.app.lib.AttachmentCollection;
import msh.app.lib.DisclaimerTopPositionFinder;
import msh.app.lib.Header;
import msh.app.lib.Message;
import msh.app.lib.MimeHeader;
import msh.app.lib.MimeHeaderCollection;
import msh.app.lib.ServerConfig;
import msh.app.lib.TemplateInserter;
import msh.app.lib.action.desc.ForwardMessageActionDesc;
import msh.app.lib.action.iface.ActionBase;
import msh.app.lib.helpers.MimeHelper;
import msh.app.lib.helpers.MimeMessageHelper;
import msh.app.lib.helpers.MimeMessageHtmlExtractor;
import msh.app.lib.log.iface.IMessageProcessingTrace;
import msh.app.lib.sendmessage.SendMessageService;
import msh.app.lib.templates.ContentFormatType;
import msh.app.lib.templates.Template;
import msh.app.lib.templates.TemplateCollection;
import msh.app.lib.variables.MessageSubjectVar;
import msh.app.lib.variables.MessageVar;
import msh.app.lib.variables.MiscVar;
import msh.app.lib.variables.VariablesParser;
import msh.lib.base.helpers.StringHelper;
import msh.lib.base.iface.IContext;

public class ForwardMessageAction extends ActionBase<ForwardMessageActionDesc> {

    private final MimeHeaderCollection headers;
    /**
     * Message being forwarded. Its MIME content supplies the body and attachments, its headers and
     * subject fill the separator, and its sender and Message-ID fill the reply headers.
     */
    private final Message message;
    private final IContext ctx;
    private final TemplateCollection templates;
    
    public ForwardMessageAction(IContext ctx, Message original, MimeHeaderCollection headers, TemplateCollection templates) {
        super(ctx);
        this.ctx = ctx;
        this.message = original;
        this.headers = headers;
        this.templates = templates;
    }

    @Override
    public boolean proceed(ForwardMessageActionDesc action) {
        try {
            // This one parser resolves the address and subject patterns here and the template
            // content inside buildForwardBody.
            VariablesParser parser = new VariablesParser(ctx, message);
            parser.add(new MessageVar(ctx));
            parser.add(new MessageSubjectVar());
            parser.add(new MiscVar());

            info("Resolving sender address pattern [%s]", action.getFrom());
            String from = parser.proceed(action.getFrom(), ContentFormatType.TEXT);

            info("Resolving recipient address pattern [%s]", action.getTo());
            String to = parser.proceed(action.getTo(), ContentFormatType.TEXT);

            info("Resolving subject pattern [%s]", action.getSubject());
            String subject = parser.proceed(action.getSubject(), ContentFormatType.TEXT);

            // A missing template is only logged, and the bodies are then built without it.
            Optional<Template> template = templates.findById(action.getTemplateId());
            if(template.isEmpty()) {
                info("Forward template doesnt exist [%s]", action.getTemplateId());
            }

            // Built once per format because the original body, the template part and the separator
            // all differ between HTML and plain text.
            String html = buildForwardBody(template, parser, ContentFormatType.HTML, action.isInsertSeparator());
            String text = buildForwardBody(template, parser, ContentFormatType.TEXT, action.isInsertSeparator());

            MimeMessage email = MimeMessageHelper.builder()
                .from(from)
                .to(to)
                .subject(subject)
                .html(html)
                .text(text)
                .headers(buildForwardHeaders())
                .attachments(extractOriginalAttachments())
                .build();


            info("Sending forward...");
            // The service is taken from the context and given the current trace and server config
            // on each call, before send.
            SendMessageService sendMessageService = ctx.getAs(SendMessageService.class);
            sendMessageService.setMessageProcessingTrace(ctx.getAs(IMessageProcessingTrace.class));
            sendMessageService.setServerConfig(ctx.getAs(ServerConfig.class));
            sendMessageService.send(email);

        } catch (Exception e) {
            exception(e);
        }
        // Returns false on every path, both after a send and after an exception.
        return false;
    }

    /**
     * The original body is extracted in the requested format, or "" if there is none. Without a
     * template the template part is "". When the separator is enabled, the prefix is the template
     * content joined with the separator. Otherwise the prefix is the template content alone. An
     * empty prefix is possible only with no separator and an empty or missing template, and then
     * the original body is returned unchanged. Otherwise TemplateInserter, using a
     * DisclaimerTopPositionFinder, places the prefix into the original body.
     */
    private String buildForwardBody(Optional<Template> template, VariablesParser parser, ContentFormatType format, boolean withSeparator) {
        String originalBody = MimeMessageHtmlExtractor
            .extract(message.getMimeMessage(), format)
            .orElse("");

        String templateContent = template
            .map(t -> format == ContentFormatType.HTML ? t.html() : t.text())
            .map(Template.TemplateBody::content)
            .map(content -> parser.proceed(content, format))
            .orElse("");

        String prefix = withSeparator
            ? join(templateContent, buildSeparator(format), format)
            : templateContent;

        if(StringHelper.isNullOrEmpty(prefix)) {
            return originalBody;
        }

        TemplateInserter inserter = new TemplateInserter(ctx, new DisclaimerTopPositionFinder());
        return inserter.addTemplate(format, originalBody, prefix);
    }

    /**
     * Empty template content yields the separator alone. HTML joins the two directly because the
     * separator starts with its own <br><br>. Text inserts "\n\n", and the separator adds a
     * leading "\n", so "Thanks" becomes "Thanks\n\n\n---------- Forwarded message ---------\n…".
     */
    private String join(String templateContent, String separator, ContentFormatType format) {
        if(StringHelper.isNullOrEmpty(templateContent)) {
            return separator;
        }
        return format == ContentFormatType.HTML
            ? templateContent + separator
            : templateContent + "\n\n" + separator;
    }

    /**
     * Missing From or To headers and a null subject become empty strings. In HTML every value
     * passes through escapeHtml. The text form uses the raw values.
     */
    private String buildSeparator(ContentFormatType format) {
        String from = headerValue(Header.FROM);
        String date = message.getSentDate().format(DATE_FORMAT);
        String subject = Optional.ofNullable(message.getSubject()).orElse("");
        String to = headerValue(Header.TO);

        if(format == ContentFormatType.HTML) {
            return "<div>"
                + "<br><br>---------- Forwarded message ---------<br>"
                + "From: " + escapeHtml(from) + "<br>"
                + "Date: " + escapeHtml(date) + "<br>"
                + "Subject: " + escapeHtml(subject) + "<br>"
                + "To: " + escapeHtml(to) + "<br>"
                + "<br></div>";
        }
        return "\n---------- Forwarded message ---------\n"
            + "From: " + from + "\n"
            + "Date: " + date + "\n"
            + "Subject: " + subject + "\n"
            + "To: " + to + "\n";
    }

    private String headerValue(Header header) {
        return message.getOneHeader(header)
            .map(MimeHeader::getValue)
            .orElse("");
    }

    /**
     * & must be replaced first, or the & of an inserted &lt; would be escaped again. For example,
     * "a<b&c" becomes "a<b&amp;c" and then "a&lt;b&amp;c".
     */
    private String escapeHtml(String value) {
        return value
            .replace("&", "&amp;")
            .replace("<", "&lt;")
            .replace(">", "&gt;");
    }

    private MimeHeaderCollection buildForwardHeaders() {
        MimeHeaderCollection forwardHeaders = new MimeHeaderCollection(headers);

        forwardHeaders.add(MimeHeader.of(Header.AUTO_SUBMITTED, "auto-replied"));

        // Direct replies to the original sender and link the forward to the original message's thread.
        String originalSender = message.getSender().getAddress();
        forwardHeaders.add(MimeHeader.of(Header.REPLY_TO, originalSender));
        forwardHeaders.add(MimeHeader.of(Header.RETURN_PATH, originalSender));

        // In-Reply-To and References both carry only this one Message-ID.
        String messageId = message.getMessageID();
        forwardHeaders.add(MimeHeader.of(Header.IN_REPLY_TO, messageId));
        forwardHeaders.add(MimeHeader.of(Header.REFERENCES, messageId));

        return forwardHeaders;
    }

    /**
     * Only a multipart original is searched, so a single-part message yields an empty collection.
     * A read failure is logged as a warning. The attachments collected before the failure are
     * still returned and sent.
     */
    private AttachmentCollection extractOriginalAttachments() {
        AttachmentCollection attachments = new AttachmentCollection();
        try {
            MimeMessage mimeMessage = message.getMimeMessage();
            if(mimeMessage.isMimeType("multipart/*")) {
                collectAttachments((Multipart) mimeMessage.getContent(), attachments);
            }
        } catch (Exception e) {
            warn("Cannot read original attachments: %s", e.getMessage());
        }
        return attachments;
    }

    /**
     * Recursion goes depth-first into nested multiparts. Parts with no disposition are skipped, as
     * are parts whose disposition is not "attachment", such as "inline". The file name defaults to
     * "attachment". The content type keeps only its media type: "application/pdf; name=a.pdf"
     * becomes "application/pdf", and a missing type becomes application/octet-stream.
     */
    private void collectAttachments(Multipart multipart, AttachmentCollection attachments) throws Exception {
        for(int index = 0; index < multipart.getCount(); index++) {
            BodyPart bodyPart = multipart.getBodyPart(index);
            if(bodyPart.isMimeType("multipart/*")) {
                collectAttachments((Multipart) bodyPart.getContent(), attachments);
                continue;
            }

            String disposition = bodyPart.getDisposition();
            if(Objects.isNull(disposition)) {
                continue;
            }

            if(Part.ATTACHMENT.equalsIgnoreCase(disposition)) {
                String fileName = Optional.ofNullable(bodyPart.getFileName())
                    .map(this::decode)
                    .orElse("attachment");
                String contentType = Optional.ofNullable(bodyPart.getContentType())
                    .map(type -> type.split(";")[0].trim())
                    .orElse("application/octet-stream");

                attachments.add(Attachment.of(fileName, MimeHelper.getByteArray(bodyPart), contentType));
            }
        }
    }

    /**
     * Keeps the raw name when MimeUtility cannot decode it, so one bad file name does not abort
     * collection.
     */
    private String decode(String value) {
        try {
            return MimeUtility.decodeText(value);
        } catch (Exception e) {
            return value;
        }
    }
    /**
     * Uses English names whatever the default locale is. The date reads as abbreviated weekday,
     * abbreviated month, day, year, "at", then 12-hour time with AM/PM.
     */
    private static final DateTimeFormatter DATE_FORMAT =
        DateTimeFormatter.ofPattern("EEE, MMM d, yyyy 'at' h:mm a", Locale.ENGLISH);
}
