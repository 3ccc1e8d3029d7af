/*
 * Configures the shared one-line wildcard-or-regex input panel for an action that removes
 * attachments by name. It sets the panel's texts and mnemonics, restores the name and match type
 * from a given description, and turns the current input back into a description.
 */
package msh.app.lib.ui.panel.action;

import msh.app.lib.action.desc.AttachRemoveNameActionDesc;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.ui.panel.AbstractPanelWildRegexOneLineInput;
import msh.lib.base.iface.IContext;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;

public class PanelActionAttachRemoveName extends AbstractPanelWildRegexOneLineInput<IActionDesc> {
	private static final long serialVersionUID = -3706790467153434418L;
	private IContext context;

	public PanelActionAttachRemoveName(IContext context, AttachRemoveNameActionDesc desc) {
		super();
		this.context = context;
		super.setDescription("Provide attachment name.");
		super.setLabelText("Attachment name:", 'a');
		super.setWindowTitle("Remove Attachments By Name");
		super.setMatchTypeLabelText("Match using:", 'm');
		// With a null description, the input and match type stay as the base panel sets them.
		if (desc != null) {
			super.setUserInput(desc.getFileName());
			super.setSearchPattern(desc.getSearchType());
		}
	}

	@Override
	public IActionDesc getDesc() {
		// Pairs the typed name with the chosen match type, in the same order the constructor
		// restores them.
		return new AttachRemoveNameActionDesc(super.getUserInput(), super.getSearchPattern());
	}

	@Override
	public OnlineHelpUrl getHelpUrl() {
		return OnlineHelpUrl.ACTION_REMOVE_ATTACHMENTS_BY_NAME;
	}
}
