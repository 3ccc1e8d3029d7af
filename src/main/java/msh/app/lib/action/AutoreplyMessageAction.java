/*
 * Sends automatic replies to an incoming message, one for each sender address that a
 * multi-recipient matcher picks out, subject to a per-rule loop limit. proceed reads the
 * recipients map from the shared context, and each matched sender goes through the threshold check
 * and then prepareAndSendAutoreply. That method assembles the subject, threading headers,
 * attachments and text/HTML bodies, then hands the built message to the context's send service.
 * Bodies come from a template looked up by id, with variables expanded by a freshly built parser,
 * and the original message can be embedded under the reply or attached as a file. The context must
 * hold a ThresholdProtector for a reply to go out.
 */
package msh.app.lib.action;

import java.io.ByteArrayOutputStream;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import lombok.SneakyThrows;
import msh.app.lib.Attachment;
import msh.app.lib.AttachmentCollection;
import msh.app.lib.ComparisonType;
import msh.app.lib.DisclaimerTopPositionFinder;
import msh.app.lib.Header;
import msh.app.lib.Message;
import msh.app.lib.MimeHeader;
import msh.app.lib.MimeHeaderCollection;
import msh.app.lib.MultiRecipientsMapDesc;
import msh.app.lib.MultiRecipientsMatcher;
import msh.app.lib.ServerConfig;
import msh.app.lib.TemplateInserter;
import msh.app.lib.action.desc.AutoreplyMessageActionDesc;
import msh.app.lib.action.iface.ActionBase;
import msh.app.lib.helpers.MimeMessageHelper;
import msh.app.lib.helpers.MimeMessageHtmlExtractor;
import msh.app.lib.license.LicenseType;
import msh.app.lib.license.iface.ILicense;
import msh.app.lib.log.iface.IMessageProcessingTrace;
import msh.app.lib.protector.Threshold;
import msh.app.lib.protector.ThresholdProtector;
import msh.app.lib.req.desc.iface.IMessageCountProtectionReqDesc;
import msh.app.lib.sendmessage.SendMessageService;
import msh.app.lib.templates.AutoreplySubjectUseType;
import msh.app.lib.templates.ContentFormatType;
import msh.app.lib.templates.OriginalMessageAttachType;
import msh.app.lib.templates.Template;
import msh.app.lib.templates.TemplateCollection;
import msh.app.lib.variables.MessageSubjectVar;
import msh.app.lib.variables.MessageVar;
import msh.app.lib.variables.MiscVar;
import msh.app.lib.variables.VariablesParser;
import msh.lib.base.helpers.StringHelper;
import msh.lib.base.iface.IContext;

public class AutoreplyMessageAction extends ActionBase<AutoreplyMessageActionDesc> {

    public static final String THRESHOLD_KEY = "%s-autoreply-%s";

    /**
     * Used only for the "On ... wrote:" separator line; the English locale keeps day and month
     * names fixed whatever the server locale.
     */
    private static final DateTimeFormatter REPLY_DATE_FORMAT =
            DateTimeFormatter.ofPattern("EEE, MMM d, yyyy 'at' h:mm a", Locale.ENGLISH);

    private IContext context;

    /**
     * The incoming message being answered: its sender becomes the reply's recipient and its ID
     * feeds the threading headers.
     */
    private Message message;

    private String templatesDirPath;

    /**
     * Searched by the action's template id for both body formats.
     */
    private TemplateCollection templates;

    public AutoreplyMessageAction(IContext ctx,
                                  Message message,
                                  String templatesDirPath,
                                  TemplateCollection templates) {

        super(ctx);

        this.context = ctx;
        this.message = message;
        this.templatesDirPath = templatesDirPath;
        this.templates = templates;

    }

    /**
     * Returns false on every path, including success. Any exception from matching or sending is
     * logged, and because the loop runs inside the same try, it also stops replies to the
     * remaining senders.
     */
    @Override
    public boolean proceed(AutoreplyMessageActionDesc desc) {

        try {

            var multiDesc = (MultiRecipientsMapDesc) this.context.get(MultiRecipientsMapDesc.class);
            // Without a recipients map nothing can be matched, so no reply is sent.
            if (multiDesc == null || multiDesc.getCollection().isEmpty()) {
                info("Multi recipients map is empty.");
                return false;
            }

            var matcher = new MultiRecipientsMatcher(this.context, desc, this.message);
            matcher.proceed(multiDesc.getCollection());

            var autoreplySenders = matcher.getAutoreplySendersList();

            // Each matched address is used as the From of one reply. The loop check runs
            // separately for each one, but against the same key, because the key ignores the
            // matched address.
            autoreplySenders.forEach(sender ->
                    sendAutoreplyIfProtectionNotExceeded(desc, sender));

        }
        catch (Exception e) {
            exception(e);
        }

        return false;

    }

    private void sendAutoreplyIfProtectionNotExceeded(AutoreplyMessageActionDesc desc,
                                                      String sender) {

        var ruleId = desc.getActionRuleId();
        var messageSenderAddress = message.getSender().getAddress();
        var thresholdValueToCheck = THRESHOLD_KEY.formatted(ruleId, messageSenderAddress);

        // The protector is fetched even when protection is off; if the context has none,
        // orElseThrow throws NoSuchElementException and proceed catches it.
        var thresholdProtector = Optional.ofNullable(this.context.get(ThresholdProtector.class))
                .map(ThresholdProtector.class::cast)
                .orElseThrow();

        var messageCountProtectionReqDesc = desc.getProtection();
        boolean loopProtectionIsActive = messageCountProtectionReqDesc.isActive();

        var detailsAboutLoopProtectionString = (
            "No more than %d times per %d %s.".formatted(
                    messageCountProtectionReqDesc.getMaxValue(),
                    messageCountProtectionReqDesc.getIntervalValue(),
                    messageCountProtectionReqDesc.getPer())
        );

        info("Checking loop protection. %s".formatted(
                loopProtectionIsActive
                        ? detailsAboutLoopProtectionString
                        : "Not active."));

        // When protection is inactive the counter is not consulted and the reply goes ahead.
        if (loopProtectionIsActive) {

            var thresholdProtectorResult = thresholdProtector
                    .isExceeded(thresholdValueToCheck, mapThreshold(messageCountProtectionReqDesc));

            info("Loop protection %s: %d".formatted(
                    thresholdProtectorResult.isExceeded() ? "exceeded" : "not exceeded",
                    thresholdProtectorResult.numberOfEntries()
            ));

            // An exceeded limit skips this sender with only the log line above to show for it.
            if (thresholdProtectorResult.isExceeded())
                return;

        }

        info("Preparing autoreply...");
        prepareAndSendAutoreply(desc, sender);

    }

    /**
     * Passes the rule's max count, a GT comparison, the interval length and its unit to Threshold,
     * in that order.
     */
    private Threshold mapThreshold(IMessageCountProtectionReqDesc protection) {

        return new Threshold(protection.getMaxValue(),
                ComparisonType.GT,
                protection.getIntervalValue(),
                protection.getPer());

    }

    private void prepareAndSendAutoreply(AutoreplyMessageActionDesc desc, String sender) {

        // Only the configured text takes variables; the original subject is kept as sent.
        var parser = buildVariablesParser();
        var subject = buildSubject(message.getSubject(),
                                   desc.getSubjectUseType(),
                                   parser.proceed(desc.getSubjectPrepend(), ContentFormatType.TEXT),
                                   parser.proceed(desc.getSubjectThis(), ContentFormatType.TEXT));

        // The reply goes from the matched address back to the original sender, and in demo mode
        // the subject may be shuffled before it is set.
        var autoreplyMessageBuilder = MimeMessageHelper.builder()
                .from(sender)
                .to(message.getSender().getAddress())
                .subject(shuffleSubjectIfNeeded(subject));

        autoreplyMessageBuilder.headers(buildHeaderCollection(desc.getHeaders()));

        // An empty collection is not passed on, so the builder receives attachments only when
        // there is at least one file, one stored item or the attached original.
        var attachments = buildAttachments(desc);
        if (!attachments.isEmpty()) {
            autoreplyMessageBuilder.attachments(attachments);
        }

        // HTML format yields a two-part body: HTML plus a plain-text alternative built from the
        // template's text variant. Any other format gets only the text part.
        if (desc.getFormat().equals(ContentFormatType.HTML)) {
            autoreplyMessageBuilder.html(buildBody(desc, ContentFormatType.HTML));
            autoreplyMessageBuilder.text(buildBody(desc, ContentFormatType.TEXT));
        }
        else {
            autoreplyMessageBuilder.text(buildBody(desc, ContentFormatType.TEXT));
        }

        var sentDate = message.getSentDate();
        // The reply is dated one second after the original's sent date, with its zone or offset
        // dropped by toLocalDateTime.
        autoreplyMessageBuilder.sentDate(sentDate.plusSeconds(1).toLocalDateTime());

        // The service is taken from the context and given the trace and the server config before
        // each send.
        var sendMessageService = context.getAs(SendMessageService.class);
        sendMessageService.setMessageProcessingTrace(context.getAs(IMessageProcessingTrace.class));
        sendMessageService.setServerConfig(context.getAs(ServerConfig.class));

        sendMessageService.send(autoreplyMessageBuilder.build());

    }

    /**
     * Adds the auto-reply marker header, In-Reply-To and References to the configured headers so
     * the reply threads under the original.
     */
    private MimeHeaderCollection buildHeaderCollection(MimeHeaderCollection headers) {

        var newHeaders = new MimeHeaderCollection(headers);
        newHeaders.add(MimeHeader.AUTO_REPLY_MESSAGE);

        newHeaders.add(MimeHeader.of(Header.IN_REPLY_TO, message.getMessageID()));

        // References holds the original's References chain followed by its Message-ID. The trim
        // drops the leading space when there was no References header, so "" and "<m1@x>" give
        // "<m1@x>".
        var references = "%s %s".formatted(
                message.getOneHeader(Header.REFERENCES).map(MimeHeader::getValue).orElse(""),
                message.getMessageID()
        );

        newHeaders.add(MimeHeader.of(Header.REFERENCES, references.trim()));

        return newHeaders;

    }

    @SneakyThrows
    private AttachmentCollection buildAttachments(AutoreplyMessageActionDesc desc) {

        var attachments = new FileAttachmentsResolver(context)
                .resolve(desc.getAttachments(), buildVariablesParser());

        buildAttachment(desc.getOriginalMessageAttach()).ifPresent(attachments::add);
        return attachments;

    }

    @SneakyThrows
    private Optional<Attachment> buildAttachment(OriginalMessageAttachType originalMessageAttach) {

        // ATTACH_ORIGINAL_UNDER_REPLY yields nothing here because buildBody places the original
        // inside the body instead.
        return switch (originalMessageAttach) {

            case DO_NOT_ATTACH_ORIGINAL, ATTACH_ORIGINAL_UNDER_REPLY
                    -> Optional.empty();

            case ATTACH_ORIGINAL_AS_ATTACHMENT -> {

                // writeTo serialises the whole original MIME message, headers included, which is
                // why it is attached as a message/rfc822 part named original-message.eml.
                try (var outputStream = new ByteArrayOutputStream()) {

                    message.getMimeMessage().writeTo(outputStream);

                    yield Optional.of(Attachment.of("original-message.eml",
                            outputStream.toByteArray(),
                            "message/rfc822"));

                }

            }

        };

    }

    /**
     * A new parser is built on each call, so the subject, the attachment paths and each body
     * format each get their own parser over the same context and message.
     */
    private VariablesParser buildVariablesParser() {

        var variablesParser = new VariablesParser(context, message);

        variablesParser.add(new MessageVar(context));
        variablesParser.add(new MessageSubjectVar());
        variablesParser.add(new MiscVar());
        return variablesParser;

    }

    /**
     * A missing template logs a warning and yields an empty string, which still runs through the
     * parser and can still have the original inserted.
     */
    private String buildBody(AutoreplyMessageActionDesc desc, ContentFormatType format) {

        var templateContent = this.templates
                .findById(desc.getTemplateId())
                .map(t -> format == ContentFormatType.HTML ? t.html() : t.text())
                .map(Template.TemplateBody::content)
                .orElseGet(() -> {
                    warn("Template with id %s not found.".formatted(desc.getTemplateId()));
                    return "";
                });

        templateContent = buildVariablesParser().proceed(templateContent, format);

        return switch (desc.getOriginalMessageAttach()) {

            case ATTACH_ORIGINAL_AS_ATTACHMENT, DO_NOT_ATTACH_ORIGINAL -> templateContent;

            case ATTACH_ORIGINAL_UNDER_REPLY
                    -> buildOriginalUnderReply(desc, templateContent, format);

        };

    }

    /**
     * Builds the reply text, optionally followed by an "On ... wrote:" line, and has
     * TemplateInserter, with a DisclaimerTopPositionFinder as its position finder, place it into
     * the original body.
     */
    private String buildOriginalUnderReply(AutoreplyMessageActionDesc desc,
                                           String templateContent,
                                           ContentFormatType format) {

        var finder = new DisclaimerTopPositionFinder();
        var inserter = new TemplateInserter(context, finder);

        var currentBody = extractOriginalBody(format);
        var prefix = desc.isInsertReplySeparator()
                ? joinReplyPrefix(templateContent, buildReplySeparator(format), format)
                : templateContent;

        return inserter.addTemplate(format, currentBody, prefix);

    }

    /**
     * Tries the original's part in the requested format. An HTML reply to a text-only original
     * falls back to its text converted to HTML, and if neither part exists the body is empty.
     */
    private String extractOriginalBody(ContentFormatType format) {

        return MimeMessageHtmlExtractor.extract(message.getMimeMessage(), format)
                .or(() -> textOnlyOriginalBodyAsHtml(format))
                .orElse("");

    }

    private Optional<String> textOnlyOriginalBodyAsHtml(ContentFormatType format) {

        if (!format.equals(ContentFormatType.HTML))
            return Optional.empty();

        return MimeMessageHtmlExtractor.extract(message.getMimeMessage(), ContentFormatType.TEXT)
                .map(this::plainTextToHtml);

    }

    /**
     * Escapes before adding <br> so the inserted tags are not escaped. CRLF is folded to LF first
     * so no stray CR remains: "a<b\r\nc" becomes "<div>a&lt;b<br>c</div>".
     */
    private String plainTextToHtml(String text) {

        return "<div>%s</div>".formatted(
                escapeHtml(text)
                        .replace("\r\n", "\n")
                        .replace("\n", "<br>")
        );

    }

    /**
     * An empty template leaves only the separator. HTML needs no gap because the separator is its
     * own div, while text gets a blank line between the reply and the separator.
     */
    private String joinReplyPrefix(String template, String separator, ContentFormatType format) {

        if (StringHelper.isNullOrEmpty(template))
            return separator;

        return format == ContentFormatType.HTML
                ? template + separator
                : template + "\n\n" + separator;

    }

    private String buildReplySeparator(ContentFormatType format) {

        var date = message.getSentDate().format(REPLY_DATE_FORMAT);
        var sender = message.getOneHeader(Header.FROM).map(MimeHeader::getValue).orElse("");
        var line = "On %s %s wrote:".formatted(date, sender);

        return format == ContentFormatType.HTML
                ? "<div><br>" + escapeHtml(line) + "<br></div>"
                : "\n" + line + "\n";

    }

    /**
     * & is replaced first; replacing it later would turn the &lt; and &gt; produced here into
     * &amp;lt; and &amp;gt;.
     */
    private String escapeHtml(String value) {

        return value.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;");

    }

    /**
     * The prepend is joined with one space, so an empty prepend leaves a leading space;
     * USE_THIS_SUBJECT ignores the original subject entirely.
     */
    private String buildSubject(String subject,
                                AutoreplySubjectUseType useType,
                                String prepend,
                                String useThis) {

        return switch (useType) {

            case USE_ORIGINAL_SUBJECT -> subject;
            case USE_ORIGINAL_WITH_PREPEND -> "%s %s".formatted(prepend, subject);
            case USE_THIS_SUBJECT -> useThis;

        };

    }

    /**
     * True for a DEMO license, and also when the context holds no license at all.
     */
    private boolean shouldShuffleSubject() {

        return Optional.ofNullable(this.context.get(ILicense.class))
                .map(ILicense.class::cast)
                .map(ILicense::getLicenseType)
                .map(type -> type.equals(LicenseType.DEMO))
                .orElse(true);

    }

    private String shuffleSubjectIfNeeded(String subject) {

        if (!shouldShuffleSubject())
            return subject;

        info("DEMO MODE: shuffle the subject...");
        // Splits on each single whitespace character, so runs of spaces give empty tokens and tabs
        // become spaces after the join. Arrays.asList is fixed-size but allows the in-place swaps
        // that shuffle performs.
        List<String> subjectTokens = Arrays.asList(subject.split("\\s"));
        Collections.shuffle(subjectTokens);

        var shuffledSubject = String.join(" ", subjectTokens);

        info("Shuffled subject: %s".formatted(shuffledSubject));

        return shuffledSubject;

    }

}
