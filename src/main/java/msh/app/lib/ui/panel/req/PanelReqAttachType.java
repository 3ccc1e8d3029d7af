/*
 * Swing panel that edits an attachment file-type requirement as one line of text plus a match
 * mode, with the controls supplied by AbstractPanelWildRegexOneLineInput. The constructor sets the
 * texts and loads the type and search pattern from the given AttachTypeReqDesc; getDesc reads both
 * back.
 */
package msh.app.lib.ui.panel.req;

import msh.app.lib.req.desc.AttachTypeReqDesc;
import msh.app.lib.req.iface.IReqDesc;
import msh.app.lib.ui.panel.AbstractPanelWildRegexOneLineInput;
import msh.lib.base.iface.IContext;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;

public class PanelReqAttachType extends AbstractPanelWildRegexOneLineInput<IReqDesc> {
	private static final long serialVersionUID = -4493152892275676536L;

	private final OnlineHelpUrl onlineHelpUrl;
	private IContext context;

	public PanelReqAttachType(IContext context, AttachTypeReqDesc desc, OnlineHelpUrl onlineHelpUrl) {
		this.context = context;
		this.onlineHelpUrl = onlineHelpUrl;

		super.setDescription("Provide message attachment file type.");

		super.setLabelText("File type:", 'f');
		super.setWindowTitle("Attachment File Type");

		super.setUserInput(desc.getType());
		super.setSearchPattern(desc.getSearchPattern());

		super.setMatchTypeLabelText("Match using:", 'm');
	}

	@Override
	public IReqDesc getDesc() {
		// Builds a new descriptor from the current input on each call; the descriptor passed to
		// the constructor is left unchanged.
		return new AttachTypeReqDesc(super.getUserInput(), super.getSearchPattern());
	}

	@Override
	public OnlineHelpUrl getHelpUrl() {
		return onlineHelpUrl;
	}

}
