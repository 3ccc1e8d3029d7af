/*
 * Runs one message through the rule pipeline and returns the milter status to reply with. Without
 * a usable license, or when the message carries the X_MSH_TYPE header, it accepts the message
 * without running rules. Otherwise it dumps the message and fills a fresh per-message context with
 * the injected services. It collects actions from the policy rules and then, unless a policy
 * action blocks, from the autoresponder, signature and disclaimer rules. It executes them all,
 * post-processes, and dumps the message again.
 */
package msh.app.lib.processor;

import java.util.LinkedList;
import java.util.Objects;
import java.util.function.Consumer;

import lombok.AllArgsConstructor;

import msh.app.lib.DiagnosticLogsConfig;
import msh.app.lib.Header;
import msh.app.lib.MailAddress;
import msh.app.lib.Message;
import msh.app.lib.MessageDump;
import msh.app.lib.MilterHandlerStatus;
import msh.app.lib.MimeHeaderCollection;
import msh.app.lib.MultiRecipientsMapDesc;
import msh.app.lib.ServerConfig;
import msh.app.lib.action.ActionCollector;
import msh.app.lib.action.ActionExecutor;
import msh.app.lib.action.AttachmentLoaderService;
import msh.app.lib.action.AttachmentSaverService;
import msh.app.lib.action.ProcessRunnerService;
import msh.app.lib.action.desc.ActionDescCollection;
import msh.app.lib.action.desc.BlockMessageActionDesc;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.action.iface.IActionDescCollection;
import msh.app.lib.attachments.StoredAttachmentCollection;
import msh.app.lib.directoryservice.service.DirectoryServiceCacheQueryService;
import msh.app.lib.external.ScriptResults;
import msh.app.lib.helpers.BufferedReadFileToString;
import msh.app.lib.iface.ISignatureSettings;
import msh.app.lib.iface.MilterHandlerStatusType;
import msh.app.lib.license.iface.ILicense;
import msh.app.lib.license.iface.ILicenseValid;
import msh.app.lib.log.iface.IMessageLogger;
import msh.app.lib.log.iface.IMessageProcessingTrace;
import msh.app.lib.protector.MessageCountProtector;
import msh.app.lib.protector.ThresholdProtector;
import msh.app.lib.protector.iface.IMessageCountProtector;
import msh.app.lib.sendmessage.SendMessageService;
import msh.app.lib.settings.IPostfixMilterSettings;
import msh.app.lib.settings.RuleType;
import msh.app.lib.templates.TemplateCollection;
import msh.lib.base.ContextAdapter;
import msh.lib.base.helpers.StringHelper;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IEnvContext;

/**
 * The generated constructor takes the thirteen instance fields in declaration order; the static
 * counter is not a parameter.
 */
@AllArgsConstructor
public abstract class MessageProcessor {

	/**
	 * Counts the messages of each sender for the message-count conditions, across all messages.
	 */
	private static final IMessageCountProtector MESSAGE_COUNT_PROTECTOR = new MessageCountProtector();

	private final IEnvContext envContext;
	/**
	 * May be null, in which case proceed accepts every message without processing it.
	 */
	private final ILicense license;
	private final IPostfixMilterSettings postfixMilterSettings;
	/**
	 * Needed once a message reaches rule processing; if it is null, proceed throws
	 * UnsupportedOperationException after the first content dump request.
	 */
	private final IMessageLogger messageLogger;
	private final ThresholdProtector thresholdProtector;
	private final BufferedReadFileToString bufferedReadFileToString;
	private final DirectoryServiceCacheQueryService directoryServiceCacheQueryService;
	private final SendMessageService sendMessageService;
	private final ProcessRunnerService processRunnerService;
	private final AttachmentSaverService attachmentSaverService;
	private final AttachmentLoaderService attachmentLoaderService;
	/**
	 * Called once per message, after the license checks and before the own-message check, so
	 * skipped own messages still get their log data prepared.
	 */
	private final Consumer<Message> prepareMessageLogDtoHandler;
	/**
	 * Called twice per processed message: with BEFORE_UPDATE before any rule runs, and with
	 * AFTER_UPDATE after execution and post-processing.
	 */
	private final Consumer<PersistMessageContentRequest> persistMessageContentHandler;

	/**
	 * Request handed to persistMessageContentHandler for one content dump of the given type.
	 */
	public record PersistMessageContentRequest(DiagnosticLogsConfig diagnosticLogsConfig, MessageDump.Type type,
											   MailAddress originalFrom, String originalSubject, Message message) {}

	/**
	 * deinit is false only for the license skips; message is set only when the full pipeline ran.
	 */
	public record MilterHandlerStatusResponse(MilterHandlerStatus milterHandlerStatus,boolean deinit, Message message) {
		MilterHandlerStatusResponse(MilterHandlerStatus milterHandlerStatus,boolean deinit) {
			this(milterHandlerStatus,deinit,null);
		}
	}

	public MilterHandlerStatusResponse proceed(Message message) {
		var messageProcessingTrace = message.getProcessingTrace();
		final String messageId = message.getMshId();

		// Set before every check, so even messages accepted unprocessed carry the id header.
		message.setHeader(Header.X_MSH_ID, messageId);
		if (license == null) {
			messageProcessingTrace.info("Skipping processing message: No license.");
			return new MilterHandlerStatusResponse(MilterHandlerStatus.ACCEPT, false);
		}

		ILicenseValid licenseValid = license.getLicenseValid();

		if (licenseValid == null) {
			messageProcessingTrace.info("Skipping processing message: Cannot validate license.");
			return new MilterHandlerStatusResponse(MilterHandlerStatus.ACCEPT, false);
		}
		if (!licenseValid.getValue()) {
			messageProcessingTrace.info("Skipping processing message: License is not valid: %s",
					licenseValid.getReason());
			return new MilterHandlerStatusResponse(MilterHandlerStatus.ACCEPT, false);
		}
		messageProcessingTrace.info("-- Preprocessing --");
		var message_attachments = message.getAttachmentCollection();
		messageProcessingTrace.info(StringHelper.format("Found {} attachments.", message_attachments.size()));

		prepareMessageLogDtoHandler.accept(message);
		
		// The presence of X_MSH_TYPE marks a message generated by this milter; it is accepted with
		// deinit true and no rules run, so such messages are not processed again.
		if (shouldSkipOwnGeneratedMessages(message.getHeaderCollection(), messageProcessingTrace)) {
			return new MilterHandlerStatusResponse(MilterHandlerStatus.ACCEPT,true);
		}

		var serverConfig = postfixMilterSettings.getServerConfig();


		// Captured before the rules run so that both dump requests report the original sender and
		// subject.
		MailAddress originalFrom = message.getSender();
		String originalSubject = message.getSubject();

		persistMessageContentHandler.accept(new PersistMessageContentRequest(serverConfig.getDiagnosticLogsConfig(),
				MessageDump.Type.BEFORE_UPDATE, originalFrom, originalSubject, message));

		// Checked only after the BEFORE_UPDATE request has been handed off, so a null logger still
		// triggers that request.
		if (Objects.isNull(messageLogger)) {
			throw new UnsupportedOperationException("PROVIDE VALID IMESSAGELOGGER");
		}
		var diagnosticLogsConfig = serverConfig.getDiagnosticLogsConfig();

		// Configured for every processed message with the current server config's diagnostic
		// settings.
		messageLogger.configure(diagnosticLogsConfig);
		
		// Fresh for each message and keyed by class, as proceedWithRules shows by reading the
		// trace back. MultiRecipientsMapDesc and ScriptResults are new each time, while
		// MESSAGE_COUNT_PROTECTOR and the injected services are shared across messages.
		var messageContext = new ContextAdapter();
		messageContext.put(IMessageProcessingTrace.class, messageProcessingTrace);
		messageContext.put(IEnvContext.class, envContext);
		messageContext.put(ThresholdProtector.class, thresholdProtector);
		messageContext.put(BufferedReadFileToString.class, bufferedReadFileToString);
		messageContext.put(TemplateCollection.class, postfixMilterSettings.getTemplateDescCollection());
		messageContext.put(StoredAttachmentCollection.class, postfixMilterSettings.getAttachmentDescCollection());
		messageContext.put(ISignatureSettings.class, postfixMilterSettings.getSignatureSettings());
		messageContext.put(MultiRecipientsMapDesc.class, new MultiRecipientsMapDesc());
		messageContext.put(ILicense.class, license);
		messageContext.put(DirectoryServiceCacheQueryService.class, directoryServiceCacheQueryService);
		messageContext.put(SendMessageService.class, sendMessageService);
		messageContext.put(ProcessRunnerService.class, processRunnerService);
		messageContext.put(AttachmentSaverService.class, attachmentSaverService);
		messageContext.put(AttachmentLoaderService.class, attachmentLoaderService);
		messageContext.put(ServerConfig.class, serverConfig);
		messageContext.put(IMessageCountProtector.class, MESSAGE_COUNT_PROTECTOR);
		messageContext.put(ScriptResults.class, new ScriptResults());
		messageProcessingTrace.info("-- Policy rules --");
		// Policy rules run first because their actions decide whether the other three rule kinds
		// run at all.
		IActionDescCollection policyRulesActions = proceedWithRules(messageContext, message, license, postfixMilterSettings.getPolicyRules(), RuleType.POLICY);

		// Actions accumulate in rule-kind order (policy, autoresponder, signature, disclaimer),
		// and the executor receives them in that order.
		LinkedList<IActionDesc> allActionsLinked = new LinkedList<>();
		allActionsLinked.addAll(policyRulesActions);
		// For example, a policy action with status type REJECT leaves only the policy actions to
		// execute, while one with ACCEPT lets all four kinds run.
		if (blocksMessage(policyRulesActions)) {
			messageProcessingTrace
					.info("Policy rules block the message; skipping autoresponder, signature and disclaimer rules.");
		} else {

			messageProcessingTrace.info("-- Autoresponder rules --");
			IActionDescCollection autoresponderActions = proceedWithRules(messageContext, message, license, postfixMilterSettings.getAutoresponderRules(), RuleType.AUTORESPONDER);
			allActionsLinked.addAll(autoresponderActions);

			messageProcessingTrace.info("-- Signature rules --");
			IActionDescCollection signatureActions = proceedWithRules(messageContext, message, license, postfixMilterSettings.getSignatureRules(), RuleType.SIGNATURE);
			allActionsLinked.addAll(signatureActions);

			messageProcessingTrace.info("-- Disclaimer rules --");
			IActionDescCollection disclaimerActions = proceedWithRules(messageContext, message, license, postfixMilterSettings.getDisclaimerRules(), RuleType.DISCLAIMER);

			allActionsLinked.addAll(disclaimerActions);

		}

		messageProcessingTrace.info("-- Executing --");
		ActionExecutor actionExecutor = new ActionExecutor(messageContext, message, license);
		// The executor's result becomes the response status; postProcessing then runs on the same
		// executor, after all actions.
		MilterHandlerStatus handlerStatus = actionExecutor.proceed(allActionsLinked);

		
		messageProcessingTrace.info("-- Postprocessing --");
		actionExecutor.postProcessing();

		persistMessageContentHandler.accept(new PersistMessageContentRequest(serverConfig.getDiagnosticLogsConfig(),
				MessageDump.Type.AFTER_UPDATE, originalFrom, originalSubject, message));

		messageProcessingTrace.info("Done.");

		// deinit is true and the message is returned, even when the rules produced no actions.
		return new MilterHandlerStatusResponse(handlerStatus,true, message);

	}

	// Autoresponder, signature and disclaimer rules are skipped when at least one of the policy rules blocks the message (Reject/Discard/TempFail/Custom)
	private boolean blocksMessage(IActionDescCollection policyRulesActions) {

		// Only BlockMessageActionDesc entries are examined; other action kinds never block, and an
		// empty collection gives false.
		return policyRulesActions.stream()
				.filter(BlockMessageActionDesc.class::isInstance)
				.map(BlockMessageActionDesc.class::cast)
				.map(BlockMessageActionDesc::getMilterHandlerStatus)
				.map(MilterHandlerStatus::getType)
				.anyMatch(this::isBlockingStatus);

	}

	private boolean isBlockingStatus(MilterHandlerStatusType type) {
		// The switch expression has no default, so a new MilterHandlerStatusType constant fails to
		// compile here until it is classified.
		return switch (type) {
			case ACCEPT, CONTINUE -> false;
			case DISCARD, REJECT, TEMPFAIL, CUSTOM -> true;
		};
	}

	/**
	 * rules is one action description whose getActions lists the individual rules. Example: 5
	 * rules with none active log "Rules: 5, active: 0" and return an empty collection without
	 * creating an ActionCollector.
	 */
	private IActionDescCollection proceedWithRules(IContext context, Message message, ILicense license, IActionDesc rules, RuleType type) {
		var messageTrace = context.get(IMessageProcessingTrace.class);
		// A kind of rules switched off in the settings is skipped as a whole.
		if (!postfixMilterSettings.getRulesProcessingConfig().isEnabled(type)) {
			messageTrace.info("Processing of these rules is switched off.");
			return new ActionDescCollection();
		}
		int scount = rules.getActions().size();
		int nactivated = 0;
		// Active rules are counted only for the trace and the early exit; ActionCollector still
		// receives the whole group, inactive rules included.
		for (int i = 0; i < scount; i++) {
			var action = rules.getActions().getAt(i);
			if (action.isActive()) {
				nactivated++;
			}
		}
		messageTrace.info("Rules: %d, active: %d", scount, nactivated);
		if (nactivated == 0) {
			return new ActionDescCollection();
		}
		messageTrace.info("-- Collecting --");
		ActionCollector actionCollector = new ActionCollector(context, message);
		return actionCollector.proceed(rules);
	}

	private boolean shouldSkipOwnGeneratedMessages(MimeHeaderCollection headers,
			IMessageProcessingTrace messageProcessingTrace) {
		// Only the header's presence decides; its value is just reported in the trace.
		var mshTypeHeader = headers.getHeader(Header.X_MSH_TYPE);
		if (Objects.isNull(mshTypeHeader)) {
			return false;
		}
		String messageTypeHeaderValue = mshTypeHeader.getValue();

		messageProcessingTrace.info("Message sent by %s '%s', skipping.", "MSH Postfix Milter",
				messageTypeHeaderValue);
		return true;
	}

}
