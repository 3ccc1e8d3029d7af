/*
 * Inserts a signature template into the message, filling in the sender's directory attributes as
 * variables alongside the message, subject and miscellaneous ones. proceed looks the template up
 * by id and, through Optional, calls proceedWithTemplate when it is found, or
 * proceedWithoutTemplate, which returns false, when it is not. proceedWithTemplate places the
 * template with a SignaturePositionFinder and the descriptor's position. It runs text and HTML
 * processors through a TemplateProcessor and replaces the message's MIME content with the result.
 */
package msh.app.lib.action;

import jakarta.mail.internet.MimeMessage;

import java.util.List;

import lombok.SneakyThrows;
import msh.app.lib.Message;
import msh.app.lib.SignaturePositionFinder;
import msh.app.lib.TemplateInserter;
import msh.app.lib.action.desc.AddSignatureActionDesc;
import msh.app.lib.action.iface.ActionBase;
import msh.app.lib.action.template.HtmlTemplateProcessor;
import msh.app.lib.action.template.TemplateProcessor;
import msh.app.lib.action.template.TextTemplateProcessor;
import msh.app.lib.directoryservice.service.DirectoryServiceCacheQueryService;
import msh.app.lib.templates.Template;
import msh.app.lib.templates.TemplateCollection;
import msh.app.lib.userattributes.UsersAttributesList;
import msh.app.lib.variables.MessageSubjectVar;
import msh.app.lib.variables.MessageVar;
import msh.app.lib.variables.MiscVar;
import msh.app.lib.variables.VariablesParser;
import msh.app.lib.variables.iface.IVariable;
import msh.app.lib.variables.userattributes.UserAttributeVariablesBuilder;
import msh.lib.base.iface.IContext;

public class AddSignatureAction extends ActionBase<AddSignatureActionDesc>
{
	private final Message				message;
	private final IContext				context;
	private final TemplateCollection	templates;

	public AddSignatureAction(IContext context, Message message, TemplateCollection templates) {
		super(context);

		this.context = context;
		this.message = message;
		this.templates = templates;
	}

	@Override
	public boolean proceed(AddSignatureActionDesc action) {
		try {
			// Checked exceptions thrown inside the lambda reach this catch through SneakyThrows on
			// proceedWithTemplate, where they are reported and turned into false.
			final var templateDesc = templates.findById(action.getTemplateId())
					.map(template -> proceedWithTemplate(template, action))
					.orElseGet(this::proceedWithoutTemplate);
			return templateDesc;
		} catch (Exception e) {
			exception(e);
		}

		return false;
	}

	private boolean proceedWithoutTemplate() {
		info("Template does not exists.");
		return false;
	}

	@SneakyThrows
	private boolean proceedWithTemplate(Template template, AddSignatureActionDesc action) {
		//	Variables.
		final var variablesParser = new VariablesParser(context, message);
		variablesParser.add(new MessageVar(this.context));
		variablesParser.add(new MessageSubjectVar());
		variablesParser.add(new MiscVar());
		// The sender's address selects which user's attributes become variables; with no match
		// none are added.
		variablesParser.add(this.prepareUserAttributes(message.getSender().getAddress()));

		final SignaturePositionFinder finder = new SignaturePositionFinder(context);

		//	Processors.
		final TemplateInserter templateInserter = new TemplateInserter(this.context, finder, action.getPosition());
		final TextTemplateProcessor textProcessor = new TextTemplateProcessor(template, templateInserter);
		final HtmlTemplateProcessor htmlProcessor = new HtmlTemplateProcessor(template, templateInserter);
		final TemplateProcessor templateProcessor = new TemplateProcessor(textProcessor, htmlProcessor, action.getEncodingType(), variablesParser);

		//	Process templates.
		final MimeMessage finalMessage = templateProcessor.proceed(message.getMimeMessage());
		message.replaceMimeMessage(finalMessage);

		return true;
	}

	/**
	 * Looks up the cached directory user attributes and returns variables built from the first
	 * entry whose email equals the given address ignoring case, or an empty list when none
	 * matches. For example, the address written in upper case still matches an entry stored in
	 * lower case.
	 */
	private List<IVariable> prepareUserAttributes(final String fromEmailAddress) {
		final DirectoryServiceCacheQueryService userAttributesQueryService =
																			this.context.getAs(DirectoryServiceCacheQueryService.class);

		final UsersAttributesList usersAttributesList = userAttributesQueryService.getUsersAttributesList();

		return usersAttributesList.stream()
				.filter(map -> map.email().equalsIgnoreCase(fromEmailAddress))
				.findFirst()
				.map(UserAttributeVariablesBuilder::from)
				.orElse(List.of());
	}
}
