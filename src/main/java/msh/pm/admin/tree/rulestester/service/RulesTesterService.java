/*
 * Runs one message through a MessageProcessor and returns a TestMessage describing the outcome.
 * The processor is wired with an in-memory log creator, a do-nothing file rotator, null at two
 * argument positions and empty callbacks for log-DTO preparation and content persistence, while
 * the injected settings, license, directory query service, threshold protector and send service
 * pass straight through. After processing, the log entry is written to memory and flushed, then
 * status, trace, bodies, addresses and collections are copied into the result.
 */
package msh.pm.admin.tree.rulestester.service;

import lombok.RequiredArgsConstructor;

import msh.app.lib.Header;
import msh.app.lib.Message;
import msh.app.lib.MimeHeader;
import msh.app.lib.directoryservice.service.DirectoryServiceCacheQueryService;
import msh.app.lib.helpers.MimeMessageHtmlExtractor;
import msh.app.lib.license.iface.ILicense;
import msh.app.lib.log.MessageLogDto;
import msh.app.lib.log.MessageLogger;
import msh.app.lib.processor.MessageProcessor;
import msh.app.lib.protector.ThresholdProtector;
import msh.app.lib.sendmessage.SendMessageService;
import msh.app.lib.settings.IPostfixMilterSettings;
import msh.app.lib.templates.ContentFormatType;
import msh.lib.base.helpers.StringHelper;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IEnvContext;
import msh.pm.admin.tree.rulestester.RulesTesterDeleteFilesRotator;
import msh.pm.admin.tree.rulestester.RulesTesterMessageLogCreator;

@SuppressWarnings("MissingUnitTest")
@RequiredArgsConstructor
public class RulesTesterService {

	private final IContext context;
	private final IPostfixMilterSettings postfixMilterSettings;
	private final ILicense license;
	private final DirectoryServiceCacheQueryService directoryServiceCacheQueryService;
	private final ThresholdProtector thresholdProtector;
	private final SendMessageService sendMessageService;

	public TestMessage proceed(Message message) {
		// A fresh log creator per call keeps each run's trace separate; it is read back through
		// getFinalTrace.
		var messageLogCreator = new RulesTesterMessageLogCreator();
		var messageLogger = new MessageLogger(messageLogCreator, new RulesTesterDeleteFilesRotator(), null);
		// The trailing braces create an anonymous subclass with no overrides; the two method
		// references fill callback parameters with the empty methods below.
		var messageProcessor = new MessageProcessor(context.getAs(IEnvContext.class), license, postfixMilterSettings,
				messageLogger, thresholdProtector, null, directoryServiceCacheQueryService, sendMessageService,
				this::prepareMessageLogDto, this::persistMessageContentIfNeeded) {
		};
		var statusResponse = messageProcessor.proceed(message);

		var processedMessage = statusResponse.message();
		var mimeMessage = processedMessage.getMimeMessage();
		// Must precede flush, since flush snapshots the buffer into finalTrace; a later write
		// would be missing from the result.
		messageLogCreator.proceed(statusResponse.milterHandlerStatus(), MessageLogDto.from(processedMessage),
				processedMessage.getProcessingTrace());
		// This log creator ignores the filename, so null is accepted.
		messageLogCreator.flush(null);
		var html = MimeMessageHtmlExtractor.extract(mimeMessage, ContentFormatType.HTML).orElse(StringHelper.empty());
		var text = MimeMessageHtmlExtractor.extract(mimeMessage, ContentFormatType.TEXT).orElse(StringHelper.empty());
		var subject = processedMessage.getSubject();
		// The sender is dereferenced without a check, so a processed message without one throws
		// here.
		var from = processedMessage.getSender().getAddress();
		// To and Cc are the raw value of the header getOneHeader returns, or empty when it is
		// absent; Bcc is not carried into the result.
		var to = processedMessage.getOneHeader(Header.TO).map(MimeHeader::getValue).orElse(StringHelper.empty());
		var cc = processedMessage.getOneHeader(Header.CC).map(MimeHeader::getValue).orElse(StringHelper.empty());
		var headerCollection = processedMessage.getHeaderCollection();
		var attachmentsCollection = processedMessage.getAttachmentCollection();
		var sentDate = processedMessage.getSentDate();

		// Status text comes from the processed message's own handler status type;
		// statusResponse.milterHandlerStatus() is used only for the log entry.
		return new TestMessage(processedMessage.getMilterHandlerStatus().getType().toString(), processedMessage.getMessageID(),
				messageLogCreator.getFinalTrace(), sentDate,
				from, to, cc, subject, html, text, headerCollection, attachmentsCollection);
	}

	/**
	 * Invoking this callback does nothing, so no log DTO is prepared during a test run.
	 */
	private void prepareMessageLogDto(Message message) { }

	/**
	 * Invoking this callback does nothing, so message content is never persisted during a test
	 * run.
	 */
	private void persistMessageContentIfNeeded(MessageProcessor.PersistMessageContentRequest persistMessageContentRequest) { }
}
