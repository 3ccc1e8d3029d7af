/*
 * Runs a message's list of action descriptors by dispatching each one to a handler registered for
 * its descriptor class, then finishes the message. The constructor builds one handler per
 * descriptor type, and all of them share the same Message and context. proceed runs the actions in
 * order and returns the message's milter status, which the handlers may have changed.
 * postProcessing shuffles the subject for a demo or missing license and ends with
 * message.applyBodyChanges.
 */
package msh.app.lib.action;

import jakarta.mail.internet.MimeUtility;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.SneakyThrows;
import msh.app.lib.Header;
import msh.app.lib.IO;
import msh.app.lib.Message;
import msh.app.lib.MilterHandlerStatus;
import msh.app.lib.MimeHeader;
import msh.app.lib.MimeHeaderCollection;
import msh.app.lib.action.desc.AddDisclaimerActionDesc;
import msh.app.lib.action.desc.AddSignatureActionDesc;
import msh.app.lib.action.desc.AttachAddActionDesc;
import msh.app.lib.action.desc.AttachCompressActionDesc;
import msh.app.lib.action.desc.AttachRemoveNameActionDesc;
import msh.app.lib.action.desc.AttachRemoveSizeActionDesc;
import msh.app.lib.action.desc.AttachRemoveTypeActionDesc;
import msh.app.lib.action.desc.AttachSaveActionDesc;
import msh.app.lib.action.desc.AttachStripActionDesc;
import msh.app.lib.action.desc.AutoreplyMessageActionDesc;
import msh.app.lib.action.desc.BlockMessageActionDesc;
import msh.app.lib.action.desc.ForwardMessageActionDesc;
import msh.app.lib.action.desc.HeaderAddActionDesc;
import msh.app.lib.action.desc.HeaderRemoveActionDesc;
import msh.app.lib.action.desc.HeaderReplaceActionDesc;
import msh.app.lib.action.desc.MoveAllRecipientsToBccActionDesc;
import msh.app.lib.action.desc.NewMessageActionDesc;
import msh.app.lib.action.desc.RecipientAddActionDesc;
import msh.app.lib.action.desc.RecipientRemoveActionDesc;
import msh.app.lib.action.desc.RunExecActionDesc;
import msh.app.lib.action.desc.SubjectModifyActionDesc;
import msh.app.lib.action.desc.SubjectRewriteActionDesc;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.license.LicenseType;
import msh.app.lib.license.iface.ILicense;
import msh.app.lib.log.iface.IMessageProcessingTrace;
import msh.app.lib.templates.TemplateCollection;
import msh.lib.base.dispatcher.MultiCommands;
import msh.lib.base.dispatcher.iface.ICmdHandler;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IEnvContext;

public class ActionExecutor
{
	private final ILicense								license;
	/**
	 * Maps each descriptor class to its handler; filled once by the constructor through add.
	 */
	private final MultiCommands<IActionDesc>			commands	= new MultiCommands<>();
	private Message										message		= null;
	/**
	 * May be null when the context has no trace; info and exception then do nothing.
	 */
	private IMessageProcessingTrace						messageProcessingTrace;

	public ActionExecutor(IContext context, Message original, ILicense license) {
		// The message must be set before the handlers are built, because each one receives it
		// through getMessage.
		message = original;
		this.license = license;
		messageProcessingTrace = context.get(IMessageProcessingTrace.class);

		// Missing environment or templates stop construction with UnsupportedOperationException;
		// the environment supplies the templates directory for the autoreply handler.
		final IEnvContext env = context.get(IEnvContext.class);
		if (env == null) {
			throw new UnsupportedOperationException("PROVIDE VALID IENVCONTEXT!");
		}

		final TemplateCollection templates = context.get(TemplateCollection.class);
		if (templates == null) {
			throw new UnsupportedOperationException("PROVIDE VALID TEMPLATES!");
		}

		add(AttachAddActionDesc.class, new AttachAddAction(context, this.getMessage()));
		add(AttachCompressActionDesc.class, new AttachCompressAction(context, this.getMessage()));
		add(AttachRemoveNameActionDesc.class, new AttachRemoveNameAction(context, this.getMessage()));
		add(AttachRemoveSizeActionDesc.class, new AttachRemoveSizeAction(context, this.getMessage()));
		add(AttachRemoveTypeActionDesc.class, new AttachRemoveTypeAction(context, this.getMessage()));
		add(AttachSaveActionDesc.class, new AttachSaveAction(context, this.getMessage()));
		add(AttachStripActionDesc.class, new AttachStripAction(context, this.getMessage(), templates));
		add(BlockMessageActionDesc.class, new BlockMessageAction(context, this.getMessage()));
		add(RecipientAddActionDesc.class, new RecipientAddAction(context, this.getMessage()));
		add(RecipientRemoveActionDesc.class, new RecipientRemoveAction(context, this.getMessage()));
		add(HeaderAddActionDesc.class, new HeaderAddAction(context, this.getMessage()));
		add(HeaderReplaceActionDesc.class, new HeaderReplaceAction(context, this.getMessage()));
		add(HeaderRemoveActionDesc.class, new HeaderRemoveAction(context, this.getMessage()));
		add(SubjectModifyActionDesc.class, new SubjectModifyAction(context, this.getMessage()));
		add(SubjectRewriteActionDesc.class, new SubjectRewriteAction(context, this.getMessage()));

		// The forward handler gets its own header collection holding only FORWARD_MESSAGE, while
		// the new-message handler gets NEW_MESSAGE directly.
		final MimeHeaderCollection mimeHeaders = new MimeHeaderCollection();
		mimeHeaders.add(MimeHeader.FORWARD_MESSAGE);

		add(ForwardMessageActionDesc.class, new ForwardMessageAction(context, this.getMessage(), mimeHeaders, templates));
		add(NewMessageActionDesc.class, new NewMessageAction(context, this.getMessage(), templates, MimeHeader.NEW_MESSAGE));
		add(MoveAllRecipientsToBccActionDesc.class, new MoveAllRecipientsToBccAction(context, this.getMessage()));
		add(AddDisclaimerActionDesc.class, new AddDisclaimerAction(context, this.getMessage(), templates));
		add(AddSignatureActionDesc.class, new AddSignatureAction(context, this.getMessage(), templates));
		add(RunExecActionDesc.class, new RunExecAction(context, this.getMessage()));
		add(AutoreplyMessageActionDesc.class, new AutoreplyMessageAction(context, this.getMessage(), env.get(IO.DIRPATH_TEMPLATES), templates));
	}

	/**
	 * Registers a handler for a descriptor class; protected so a subclass can register more.
	 */
	protected void add(Class<?> c, ICmdHandler<IActionDesc> h) {
		commands.add(c, h);
	}

	public MilterHandlerStatus proceed(List<IActionDesc> actions) {
		// An empty list runs nothing but still returns the current milter status.
		if (actions.isEmpty()) {
			info("No actions to execute.");
			return message.getMilterHandlerStatus();
		}

		for (final IActionDesc actionDesc : actions) {
			try {
				info(String.format("Action --> %s", actionDesc.getActionName()));
				// The handler's return value is ignored here; the outcome is read from the message
				// afterwards.
				commands.invokeWithReturn(actionDesc);
				info("Done.");
			} catch (Exception e) {
				if (messageProcessingTrace != null) {
					messageProcessingTrace.exception(e);
				}
			}
		}

		return message.getMilterHandlerStatus();
	}

	protected Message getMessage() {
		return message;
	}

	public void info(String info) {
		if (messageProcessingTrace == null) {
			return;
		}
		messageProcessingTrace.info(info);
	}

	public void exception(Exception ex) {
		if (messageProcessingTrace == null) {
			return;
		}
		messageProcessingTrace.exception(ex);
	}

	/**
	 * SneakyThrows lets the checked UnsupportedEncodingException from MimeUtility.encodeText
	 * escape without a throws clause.
	 */
	@SneakyThrows
	public void postProcessing() {
		// A null license type counts as demo, the same as LicenseType.DEMO.
		if (Objects.isNull(license.getLicenseType()) || LicenseType.DEMO.equals(license.getLicenseType())) {
			info("DEMO MODE: shuffle the subject...");

			// The subject is split on each single whitespace character, so a null subject gives no
			// tokens and two spaces in a row give an empty token.
			final String[] subject = Optional.ofNullable(message.getSubject())
					.map(s -> s.split("\\s"))
					.orElse(new String[] {});

			// Arrays.asList returns a fixed-size list backed by the array; shuffle only swaps
			// elements, so it works on it. For example "Monthly sales report" may become "report
			// Monthly sales".
			final var subjectTokens = Arrays.asList(subject);
			Collections.shuffle(subjectTokens);

			// Tokens are rejoined with single spaces and MIME-encoded so non-ASCII words stay
			// valid in the header.
			final String shuffledSubject = MimeUtility.encodeText(String.join(" ", subjectTokens));
			info("Shuffled subject: %s".formatted(shuffledSubject));

			message.setHeader(Header.SUBJECT, shuffledSubject);
		}

		// Runs for every license type, after any subject change.
		message.applyBodyChanges();
	}
}
