/*
 * Edits an add-header action through the inherited two-line input panel. The constructor copies
 * the descriptor's header name and value into the first and second inputs and sets the labels,
 * mnemonics, description and title. getDesc builds a fresh HeaderAddActionDesc from whatever those
 * two inputs hold at call time.
 */
package msh.app.lib.ui.panel.action;

import msh.app.lib.action.desc.HeaderAddActionDesc;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.ui.panel.AbstractPanelTwoLinesInput;
import msh.lib.base.iface.IContext;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;

public class PanelActionHeaderAdd extends AbstractPanelTwoLinesInput<IActionDesc> {

	private static final long serialVersionUID = 4758547278339919255L;

	@SuppressWarnings("unused")
	private IContext context;

	/**
	 * Create the panel.
	 */
	public PanelActionHeaderAdd(IContext context, HeaderAddActionDesc desc) {
		this.context = context;
		super.setDescription("Provide header name and value.");
		super.setLabelText("Header name:", 'n', "Header value:", 'v');
		super.setFirstUserInput(desc.getHeaderName());
		super.setSecondUserInput(desc.getHeaderValue());
		super.setWindowTitle("Add Header");
	}

	@Override
	public IActionDesc getDesc() {
		// The first input is passed as the header name and the second as the value, the same order
		// in which the constructor filled them.
		return new HeaderAddActionDesc(
				super.getFirstUserInput(),
				super.getSecondUserInput());
	}

	@Override
  public OnlineHelpUrl getHelpUrl() {
		return OnlineHelpUrl.ACTION_ADD_HEADER;
  }
}
