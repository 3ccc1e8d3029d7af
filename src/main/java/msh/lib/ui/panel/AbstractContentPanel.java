/*
 * Base Swing panel that holds a ContentPanelInfo state, starting in RECEIVING_DATA, and pushes
 * every state change to its parent container once setParent has linked one. Commands given to
 * invoke are handed to a receive multimethod fetched for the concrete subclass. apply, update,
 * getHelpUrl and dispose are defaults for subclasses to override.
 */
package msh.lib.ui.panel;

import javax.swing.JPanel;

import msh.lib.base.dispatcher.MultiMethodEx;
import msh.lib.base.dispatcher.iface.IDispatchCmd;
import msh.lib.base.dispatcher.iface.IDispatchListener;
import msh.lib.base.exceptions.MshException;
import msh.lib.base.iface.IDisposable;
import msh.lib.ui.ContentPanelInfo;
import msh.lib.ui.ContentPanelState;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;
import msh.lib.ui.panel.iface.IContentPanel;
import msh.lib.ui.panel.iface.IContentPanelContainer;

public abstract class AbstractContentPanel extends JPanel implements IContentPanel, IDispatchListener, IDisposable {

	private static final String RECEIVE_FUNC_NAME = "receive";

	private static final long serialVersionUID = 5523664326099673916L;

	protected ContentPanelInfo contentPanelInfo = ContentPanelInfo.of(ContentPanelState.RECEIVING_DATA);

	private IContentPanelContainer parent = null;

	@Override
	public void apply() throws Exception {
	}

	@Override
	public void update() throws Exception {
	}

	@Override
	public ContentPanelInfo getContentPanelInfo() {
		return contentPanelInfo;
	}

	@Override
	public void setContentPanelInfo(ContentPanelInfo val) {
		setContentPanelInfo(val, null);
	}

	@Override
	public void setContentPanelInfo(ContentPanelInfo val, MshException ex) {
		contentPanelInfo = val;

		if (parent != null)
			parent.setContentPanelInfo(contentPanelInfo, ex);

		switch (val.getState()) {
		case RECEIVING_DATA:
		case APPLAYING_DATA:
			enableAll(false);
			break;
		default:
			enableAll(true);
			break;
		}
	}

	private void enableAll(boolean val) {
	}

	
	@Override
	public void setParent(IContentPanelContainer p) {
		parent = p;
	}

	@Override
	public void invoke(IDispatchCmd cmd) throws Exception {
		// A null command is ignored, and getClass() makes the lookup run on the concrete subclass
		// rather than on this base class.
		if (cmd == null)
			return;

		MultiMethodEx multiMethod = MultiMethodEx.getMultiMethod(getClass(), RECEIVE_FUNC_NAME);
		multiMethod.invoke(this, cmd);
	}

	@Override
	public void setDirty() {
		// Only NORMAL moves to DIRTY; while receiving, applying, in ERROR or in INFO the call does
		// nothing, so an edit never replaces those states.
		if (contentPanelInfo.getState() != ContentPanelState.NORMAL)
			return;

		setContentPanelInfo(ContentPanelInfo.of(ContentPanelState.DIRTY));
	}

	@Override
	public boolean isDirty() {
		return contentPanelInfo.getState() == ContentPanelState.DIRTY;
	}

	@Override
	public OnlineHelpUrl getHelpUrl() {
		// A null result makes ContentPanelContainer keep its help button hidden for this panel.
		return null;
	}

	@Override
	public void dispose() {

	}
}
