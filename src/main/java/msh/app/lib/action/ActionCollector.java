/*
 * Extends the action processor so that requirements are checked with a ReqMatcher and disclaimer
 * rules get an extra duplicate check. When an action is a disclaimer rule whose first action adds
 * a disclaimer, the check builds a no-duplicates requirement for that template. It then returns
 * that requirement's result for the rule's no-duplicates settings; in every other case it returns
 * false.
 */
package msh.app.lib.action;

import msh.app.lib.Message;
import msh.app.lib.action.desc.AddDisclaimerActionDesc;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.action.iface.IActionDescCollection;
import msh.app.lib.action.processor.ActionProcessor;
import msh.app.lib.disclaimerrules.IDisclaimerRule;
import msh.app.lib.req.DisclaimerNoDuplicatesReq;
import msh.app.lib.req.ReqMatcher;
import msh.app.lib.req.desc.DisclaimerNoDuplicatesDesc;
import msh.app.lib.req.iface.IReqProcessor;
import msh.app.lib.templates.TemplateCollection;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IEnvContext;

public class ActionCollector extends ActionProcessor
{
	public ActionCollector(IContext context, Message message) {
		super(context, message);
	}

	@Override
	protected IReqProcessor getReqProcessorInstance() {
		return new ReqMatcher(context, message);
	}

	@Override
	protected boolean checkCustomExceptions(IActionDesc action) {
		if (action instanceof IDisclaimerRule rule) {

			final IActionDescCollection actions = rule.getActions();
			if (actions == null) {
				return false;
			}

			// Only the first action of the rule is looked at; a disclaimer added by a later action
			// does not trigger the check.
			final IActionDesc first = actions.getFirst();

			if (first instanceof AddDisclaimerActionDesc addDisclaimerDesc) {
				info("> Checking disclaimer duplicate.");
				final String templateId = addDisclaimerDesc.getTemplateId();
				info("TemplateID: %s", templateId);

				// Both an environment context and a template collection must be in the context, or
				// the check throws UnsupportedOperationException instead of returning.
				final IEnvContext env = context.get(IEnvContext.class);
				if (env == null) {
					throw new UnsupportedOperationException("PROVIDE VALID IENVCONTEXT!");
				}

				final TemplateCollection templates = context.get(TemplateCollection.class);
				if (templates == null) {
					throw new UnsupportedOperationException("PROVIDE VALID TEMPLATES!");
				}

				final DisclaimerNoDuplicatesReq disclaimerNoDuplicatesReq =
														new DisclaimerNoDuplicatesReq(context, message, templates, templateId);

				final DisclaimerNoDuplicatesDesc noDuplicatesDesc = rule.getDisclaimerNoDuplicates();

				return disclaimerNoDuplicatesReq.proceed(noDuplicatesDesc);
			}
		} else {
			return false;
		}

		return false;
	}
}
