/*
 * Edits a subject-rewrite action through two text inputs, a pattern and its replacement, in the
 * shared two-line input panel. The constructor copies the given descriptor's values into the
 * inputs, and getDesc builds a descriptor from whatever the inputs hold at that moment.
 */
package msh.app.lib.ui.panel.action;

import msh.app.lib.action.desc.SubjectRewriteActionDesc;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.ui.panel.AbstractPanelTwoLinesInput;
import msh.lib.base.iface.IContext;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;

public class PanelActionSubjectRewrite extends AbstractPanelTwoLinesInput<IActionDesc>
{
	public PanelActionSubjectRewrite(IContext context, SubjectRewriteActionDesc desc)
	{
		super.setDescription("");
		super.setWindowTitle("Rewrite Subject");
		super.setLabelText("Regular expression to match subject:", 'r', "Replace with:", 'e');

		super.setFirstUserInput(desc.getPattern());
		super.setSecondUserInput(desc.getReplace());
	}
	
	@Override
	public IActionDesc getDesc()
	{
		// Each call returns a new descriptor; the one passed to the constructor is only read from
		// and is never changed here.
		return new SubjectRewriteActionDesc(super.getFirstUserInput(), super.getSecondUserInput());
	}

	@Override
	public OnlineHelpUrl getHelpUrl()
	{
		return OnlineHelpUrl.ACTION_REWRITE_SUBJECT;
	}

	@Override
	protected boolean isSecondUserInputEmptyAllowed()
	{
		return true;
	}

	@Override
	protected boolean isSecondUserInputTrimmed()
	{
		return false;
	}
}
