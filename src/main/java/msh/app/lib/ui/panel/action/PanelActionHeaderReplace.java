/*
 * Edits a replace-header action through the inherited two-line input panel. The constructor loads
 * the descriptor's header name and value into the first and second inputs and sets the labels,
 * mnemonics, description and title. getDesc builds a new HeaderReplaceActionDesc from the two
 * inputs as they stand when it is called.
 */
package msh.app.lib.ui.panel.action;

import msh.app.lib.action.desc.HeaderReplaceActionDesc;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.ui.panel.AbstractPanelTwoLinesInput;
import msh.lib.base.iface.IContext;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;

public class PanelActionHeaderReplace extends AbstractPanelTwoLinesInput<IActionDesc> {

	private static final long serialVersionUID = 4758547278339919255L;

	@SuppressWarnings("unused")
	private IContext context;

	/**
	 * Create the panel.
	 */
	public PanelActionHeaderReplace(IContext context, HeaderReplaceActionDesc desc) {
		this.context = context;
		super.setDescription("Provide header name which will be replaced with defined value.");
		super.setLabelText("Header name:", 'n', "Header value:", 'v');
		super.setFirstUserInput(desc.getHeaderName());
		super.setSecondUserInput(desc.getHeaderValue());
		super.setWindowTitle("Replace Header");
	}

	@Override
	public IActionDesc getDesc() {
		// The first input becomes the header name and the second its replacement value, matching
		// the order used when loading the descriptor.
		return new HeaderReplaceActionDesc(
				super.getFirstUserInput(),
				super.getSecondUserInput());
	}

	@Override
  public OnlineHelpUrl getHelpUrl() {
		return OnlineHelpUrl.ACTION_MODIFY_HEADER;
  }

}
