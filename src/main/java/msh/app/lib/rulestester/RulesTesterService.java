/*
 * Runs one message through a MessageProcessor wired with this service's collaborators, and reports
 * the outcome as a TestMessage. On each call the processor gets a logger with rules-tester log
 * creation and file rotation, plus two callback hooks that do nothing. The input's raw MIME is
 * captured before processing and the result's after it, so the two can be shown side by side. Body
 * text, addressing headers, the header and attachment collections and the rendered trace are then
 * read from whichever message came back.
 */
package msh.app.lib.rulestester;

import jakarta.mail.internet.MimeMessage;

import java.io.ByteArrayOutputStream;
import java.time.ZonedDateTime;
import java.util.Optional;

import lombok.AllArgsConstructor;

import msh.app.lib.AttachmentCollection;
import msh.app.lib.Header;
import msh.app.lib.Message;
import msh.app.lib.MimeHeader;
import msh.app.lib.MimeHeaderCollection;
import msh.app.lib.action.AttachmentLoaderService;
import msh.app.lib.action.AttachmentSaverService;
import msh.app.lib.action.ProcessRunnerService;
import msh.app.lib.directoryservice.service.DirectoryServiceCacheQueryService;
import msh.app.lib.helpers.MimeMessageHtmlExtractor;
import msh.app.lib.license.iface.ILicense;
import msh.app.lib.log.MessageLogger;
import msh.app.lib.log.ProcessingTraceRenderer;
import msh.app.lib.processor.MessageProcessor;
import msh.app.lib.protector.ThresholdProtector;
import msh.app.lib.sendmessage.SendMessageService;
import msh.app.lib.settings.IPostfixMilterSettings;
import msh.app.lib.templates.ContentFormatType;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IEnvContext;
import msh.pm.admin.tree.rulestester.RulesTesterDeleteFilesRotator;
import msh.pm.admin.tree.rulestester.RulesTesterMessageLogCreator;

@AllArgsConstructor
public class RulesTesterService {
    private final IContext context;
    private final IPostfixMilterSettings postfixMilterSettings;
    private final ILicense license;
    private final DirectoryServiceCacheQueryService directoryServiceCacheQueryService;
    private final ThresholdProtector thresholdProtector;
    private final SendMessageService sendMessageService;
    private final ProcessRunnerService processRunnerService;
    private final AttachmentSaverService attachmentSaverService;
    private final AttachmentLoaderService attachmentLoaderService;

    /**
     * Each call builds its own logger and processor, so this class carries nothing from one test
     * message to the next.
     */
    public TestMessage proceed(Message message) {

        final var messageLogger = new MessageLogger(
                new RulesTesterMessageLogCreator(),
                new RulesTesterDeleteFilesRotator(),
                null);

        // Taken before proceed runs, so it reflects the message as submitted; it is null if
        // serialization fails.
        byte[] mimeBefore = mimeOf(message.getMimeMessage());

        // The empty braces create an anonymous subclass. The two method references are the
        // processor's hooks for preparing a log record and for persisting content, and both are
        // no-ops below.
        final var messageProcessor = new MessageProcessor(
                context.getAs(IEnvContext.class),
                license,
                postfixMilterSettings,
                messageLogger,
                thresholdProtector,
                null,
                directoryServiceCacheQueryService,
                sendMessageService,
                processRunnerService,
                attachmentSaverService,
                attachmentLoaderService,
                this::prepareMessageLogDto,
                this::persistMessageContentIfNeeded
        ) {
        };

        MessageProcessor.MilterHandlerStatusResponse statusResponse = messageProcessor.proceed(message);

        // No message comes back when processing was skipped (no valid licence, or a message the
        // engine sent itself): the input is shown unprocessed, with the trace that says why.
        Message processedMessage = Optional.ofNullable(statusResponse.message()).orElse(message);
        MimeMessage mimeMessage = processedMessage.getMimeMessage();
        // Comes from the same message that the bodies and headers are read from; it is null when
        // writing the message out fails.
        byte[] mimeAfter = mimeOf(mimeMessage);

        final String finalTrace = ProcessingTraceRenderer.render(processedMessage.getProcessingTrace());
        // A missing HTML or text part becomes an empty string, so the result never carries null
        // bodies.
        final String html = MimeMessageHtmlExtractor.extract(mimeMessage, ContentFormatType.HTML).orElse("");
        final String text = MimeMessageHtmlExtractor.extract(mimeMessage, ContentFormatType.TEXT).orElse("");

        final String subject = processedMessage.getSubject();
        final String from = processedMessage.getSender().getAddress();
        // Only a single header of each kind is read; an absent To, Cc or Bcc header yields an
        // empty string.
        final String to = processedMessage.getOneHeader(Header.TO).map(MimeHeader::getValue).orElse("");
        final String cc = processedMessage.getOneHeader(Header.CC).map(MimeHeader::getValue).orElse("");
        final String bcc = processedMessage.getOneHeader(Header.BCC).map(MimeHeader::getValue).orElse("");

        final MimeHeaderCollection headerCollection = processedMessage.getHeaderCollection();
        final AttachmentCollection attachmentsCollection = processedMessage.getAttachmentCollection();
        final ZonedDateTime sentDate = processedMessage.getSentDate();

        // The status is the name of the processed message's handler status type.
        return new TestMessage(
                processedMessage.getMilterHandlerStatus().getType().toString(),
                processedMessage.getMessageID(),
                finalTrace,
                sentDate,
                from,
                to,
                cc,
                bcc,
                subject,
                html,
                text,
                headerCollection,
                attachmentsCollection,
                mimeBefore,
                mimeAfter
        );
    }

    /**
     * Serializes the full message, headers included, into memory. Any exception, checked or not,
     * is swallowed and turned into null, so a serialization failure does not stop the test result
     * from being returned.
     */
    private byte[] mimeOf(MimeMessage mimeMessage) {
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            mimeMessage.writeTo(out);
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Passed to the processor as its content-persistence hook.
     */
    private void persistMessageContentIfNeeded(MessageProcessor.PersistMessageContentRequest persistMessageContentRequest) {
        // Intentionally no-op
    }

    private void prepareMessageLogDto(Message processedMessage) {
        // Intentionally no-op
    }
}
