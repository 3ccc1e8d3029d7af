/*
 * Composes and sends a new message defined by the descriptor, with the processed message serving
 * only as a source of variables. To, Cc, Bcc, subject, template bodies, sender, extra headers and
 * attachments all pass through one VariablesParser. The resolved parts are assembled with
 * MimeMessageHelper's builder and sent through the SendMessageService from the context. Any
 * exception goes to exception, and proceed returns false in every case.
 */
package msh.app.lib.action;

import java.util.Objects;
import java.util.Optional;

import msh.app.lib.AttachmentCollection;
import msh.app.lib.Message;
import msh.app.lib.MimeHeader;
import msh.app.lib.MimeHeaderCollection;
import msh.app.lib.ServerConfig;
import msh.app.lib.action.desc.NewMessageActionDesc;
import msh.app.lib.action.iface.ActionBase;
import msh.app.lib.helpers.MimeMessageHelper;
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

public class NewMessageAction extends ActionBase<NewMessageActionDesc> {

    private final IContext context;
    private final Message message;
    /**
     * Optional header that buildHeaders places first. It may be null, in which case it is left
     * out.
     */
    private final MimeHeader stampHeader;
    private final TemplateCollection templates;

    public NewMessageAction(IContext ctx, Message message, TemplateCollection templates, MimeHeader stampHeader) {
        super(ctx);
        this.context = ctx;
        this.message = message;
        this.templates = templates;
        this.stampHeader = stampHeader;
    }

    @Override
    public boolean proceed(NewMessageActionDesc desc) {
        try {
            info("Preparing to send new message...");

            VariablesParser parser = new VariablesParser(context, message);
            parser.add(new MessageVar(context));
            parser.add(new MessageSubjectVar());
            parser.add(new MiscVar());

            String to = parser.proceed(desc.getTo(), ContentFormatType.TEXT);
            String cc = parser.proceed(desc.getCc(), ContentFormatType.TEXT);
            String bcc = parser.proceed(desc.getBcc(), ContentFormatType.TEXT);

            info("Recipients - To: '%s', Cc: '%s', Bcc: '%s'", to, cc, bcc);

            String subject = parser.proceed(desc.getSubject(), ContentFormatType.TEXT);
            info("Subject: '%s'", subject);

            // A missing template only logs a warning, and both bodies are then resolved from an
            // empty string.
            Optional<Template> template = templates.findById(desc.getTemplateId());
            if (template.isEmpty()) {
                warn("Template with id %s not found.".formatted(desc.getTemplateId()));
            }

            String html = parser.proceed(template.map(Template::html).map(Template.TemplateBody::content).orElse(""), ContentFormatType.HTML);
            String text = parser.proceed(template.map(Template::text).map(Template.TemplateBody::content).orElse(""), ContentFormatType.TEXT);

            String sender = resolveSender(desc, parser);

            MimeMessageHelper.Builder builder = MimeMessageHelper.builder()
                .to(to)
                .cc(cc)
                .bcc(bcc)
                .subject(subject)
                .html(html)
                .text(text)
                .headers(buildHeaders(desc.getHeaders(), parser));

            // When resolveSender finds no sender, from is never called on the builder.
            if(Objects.nonNull(sender)) {
                builder.from(sender);
            }

            AttachmentCollection attachments = buildAttachments(desc, parser);
            // An empty attachment collection is not handed to the builder.
            if(!attachments.isEmpty()) {
                builder.attachments(attachments);
            }

            SendMessageService sendMessageService = context.getAs(SendMessageService.class);
            sendMessageService.setMessageProcessingTrace(context.getAs(IMessageProcessingTrace.class));
            sendMessageService.setServerConfig(context.getAs(ServerConfig.class));
            sendMessageService.send(builder.build());

        } catch (Exception e) {
            exception(e);
        }
        return false;
    }

    /**
     * A non-empty from on the descriptor wins. Otherwise the value of the descriptor's FROM header
     * is used, and the result is null when neither exists. Only a null value skips resolution, so
     * an empty FROM value still goes through the parser.
     */
    private String resolveSender(NewMessageActionDesc desc, VariablesParser parser) {
        String from = StringHelper.isNullOrEmpty(desc.getFrom())
            ? Optional.ofNullable(desc.getHeaders().getHeader("FROM"))
                .map(MimeHeader::getValue)
                .orElse(null)
            : desc.getFrom();

        return Objects.isNull(from) ? null : parser.proceed(from, ContentFormatType.TEXT);
    }

    /**
     * The stamp header comes first, followed by each descriptor header with its name and value
     * resolved. A header named FROM, compared case-insensitively, is skipped because resolveSender
     * already uses it as the sender.
     */
    private MimeHeaderCollection buildHeaders(MimeHeaderCollection headers, VariablesParser parser) {
        MimeHeaderCollection outgoing = new MimeHeaderCollection();

        if(Objects.nonNull(stampHeader)) {
            outgoing.add(stampHeader);
        }

        for(MimeHeader header : headers) {
            if("FROM".equalsIgnoreCase(header.getName())) {
                continue;
            }

            String name = parser.proceed(header.getName(), ContentFormatType.TEXT);
            String value = parser.proceed(header.getValue(), ContentFormatType.TEXT);
            outgoing.add(new MimeHeader(name, value));
        }

        return outgoing;
    }

    /**
     * Any failure from the resolver propagates to proceed's catch, which stops the send.
     */
    private AttachmentCollection buildAttachments(NewMessageActionDesc desc, VariablesParser parser) throws Exception {
        return new FileAttachmentsResolver(context).resolve(desc.getAttachments(), parser);
    }
}
