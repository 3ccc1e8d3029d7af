/*
 * Adds a disclaimer from a stored template to the message, at the top or bottom of its body.
 * proceed registers the message, subject and miscellaneous variables, finds the template by id and
 * picks a position finder. It then hands text and HTML processors that share one inserter to a
 * TemplateProcessor, which rewrites the MIME message, and the result replaces the message's MIME
 * content.
 */
package msh.app.lib.action;

import jakarta.mail.internet.MimeMessage;

import java.util.Optional;

import msh.app.lib.DisclaimerBottomPositionFinder;
import msh.app.lib.DisclaimerTopPositionFinder;
import msh.app.lib.Message;
import msh.app.lib.TemplateInserter;
import msh.app.lib.action.desc.AddDisclaimerActionDesc;
import msh.app.lib.action.iface.ActionBase;
import msh.app.lib.action.template.HtmlTemplateProcessor;
import msh.app.lib.action.template.TemplateProcessor;
import msh.app.lib.action.template.TextTemplateProcessor;
import msh.app.lib.iface.ITemplatePositionFinder;
import msh.app.lib.templates.Template;
import msh.app.lib.templates.TemplateCollection;
import msh.app.lib.variables.MessageSubjectVar;
import msh.app.lib.variables.MessageVar;
import msh.app.lib.variables.MiscVar;
import msh.app.lib.variables.VariablesParser;
import msh.lib.base.iface.IContext;

public class AddDisclaimerAction extends ActionBase<AddDisclaimerActionDesc>
{
	private Message				message;
	private IContext			context;
	private TemplateCollection	templates;

	public AddDisclaimerAction(IContext context, Message message, TemplateCollection templates) {
		super(context);

		this.context = context;
		this.message = message;
		this.templates = templates;
	}

	@Override
	public boolean proceed(AddDisclaimerActionDesc action) {
		try {
			//	Variables.
			final VariablesParser parser = new VariablesParser(context, message);
			parser.add(new MessageVar(context));
			parser.add(new MessageSubjectVar());
			parser.add(new MiscVar());

			//	Template instance.
			final Optional<Template> templateDesc = templates.findById(action.getTemplateId());
			// An unknown template id returns false without changing the message.
			if (templateDesc.isEmpty()) {
				info("Template does not exists.");
				return false;
			}

			final Template template = templateDesc.get();

			//	Template position.
			ITemplatePositionFinder finder;

			// BOTTOM falls through to default, so any position other than TOP gives a bottom
			// disclaimer; a null position type throws a NullPointerException, which the catch
			// turns into false.
			switch (action.getPositionType()) {
			case TOP:
				info("Top disclaimer.");
				finder = new DisclaimerTopPositionFinder();
				break;
			case BOTTOM:

			default:
				info("Bottom disclaimer.");
				finder = new DisclaimerBottomPositionFinder();
			}

			final ITemplatePositionFinder templatePositionFinder = finder;

			//	Processors.
			final TemplateInserter templateInserter = new TemplateInserter(context, templatePositionFinder);
			final TextTemplateProcessor textProcessor = new TextTemplateProcessor(template, templateInserter);
			final HtmlTemplateProcessor htmlProcessor = new HtmlTemplateProcessor(template, templateInserter);
			final TemplateProcessor templateProcessor = new TemplateProcessor(textProcessor, htmlProcessor, action.getEncodingType(), parser);

			//	Process templates.
			final MimeMessage finalMimeMessage = templateProcessor.proceed(message.getMimeMessage());
			// The message is only replaced once processing has produced a complete MIME message.
			message.replaceMimeMessage(finalMimeMessage);

			return true;
		} catch (Exception e) {
			exception(e);
		}

		return false;
	}
}
