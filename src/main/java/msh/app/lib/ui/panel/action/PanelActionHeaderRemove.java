package msh.app.lib.ui.panel.action;

import msh.app.lib.action.desc.HeaderRemoveActionDesc;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.ui.panel.AbstractPanelWildRegexOneLineInput;
import msh.lib.base.iface.IContext;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;

/**
 * Removes headers whose name matches the input using the chosen pattern type.
 */
public class PanelActionHeaderRemove extends AbstractPanelWildRegexOneLineInput<IActionDesc> {

	private static final long serialVersionUID = -3706790467153434418L;

	@SuppressWarnings("unused")
	private IContext context;

	/**
	 * Create the panel.
	 * @param context - Application context.
	 * @param desc - Header remove action descriptor.
	 */
	public PanelActionHeaderRemove(IContext context, HeaderRemoveActionDesc desc) {
		this.context = context;
		super.setDescription("Provide header name.");
		super.setLabelText("Header name:", 'h');
		super.setWindowTitle("Remove Headers");
		super.setMatchTypeLabelText("Match using:", 'm');
		
		// A null descriptor leaves the input and pattern at the base panel's defaults.
		if (desc != null) {
			super.setUserInput(desc.getHeaderName());
			super.setSearchPattern(desc.getSearchPattern());
		}
	}

	/**
	 * Return header remove action descriptor built from user input.
	 */
	@Override
	public IActionDesc getDesc() {
		// Always builds a new descriptor from the current input and pattern type, so one is
		// returned even for a null start descriptor.
		return new HeaderRemoveActionDesc(super.getUserInput(), super.getSearchPattern());
	}

	/**
	 * Get online help URL for this panel.
	 */
	@Override
  public OnlineHelpUrl getHelpUrl() {
		return OnlineHelpUrl.ACTION_REMOVE_HEADERS;
  }
}
