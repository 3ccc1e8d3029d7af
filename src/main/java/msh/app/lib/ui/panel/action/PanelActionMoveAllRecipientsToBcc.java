/*
 * Builds the settings panel for an action that takes no input. It shows one explanatory label,
 * returns a fresh MoveAllRecipientsToBccActionDesc on every getDesc call, and reports OK as
 * enabled whenever it is asked.
 */
package msh.app.lib.ui.panel.action;

import javax.swing.JLabel;

import msh.app.lib.action.desc.MoveAllRecipientsToBccActionDesc;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.ui.DescPanelEvent;
import msh.app.lib.ui.panel.AbstractDescPanel;
import msh.app.lib.ui.panel.PanelRows;
import msh.lib.base.iface.IContext;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;

/**
 * Panel of the 'move all recipients to Bcc' action; the action has no parameters.
 */
public class PanelActionMoveAllRecipientsToBcc extends AbstractDescPanel<IActionDesc> {
	private static final long serialVersionUID = 1L;

	/**
	 * Neither the context nor the incoming desc is read, because there is no field to fill from
	 * them.
	 */
	public PanelActionMoveAllRecipientsToBcc(IContext context, MoveAllRecipientsToBccActionDesc desc) {
		PanelRows.layout(this, new JLabel("All To and Cc recipients will be moved to Bcc."));
	}

	@Override
	public IActionDesc getDesc() {
		return new MoveAllRecipientsToBccActionDesc();
	}

	@Override
	public String getWindowTitle() {
		return "Move All Recipients To BCC";
	}

	@Override
	public void updateControlsState() {
		DescPanelEvent event = new DescPanelEvent(this);
		// OK is enabled unconditionally, since no input can be missing.
		event.enableButtonOK = true;
		fireUpdateControlsEvent(event);
	}

	@Override
	public OnlineHelpUrl getHelpUrl() {
		return OnlineHelpUrl.ACTION_MOVE_ALL_RECIPIENTS_TO_BCC;
	}
}
