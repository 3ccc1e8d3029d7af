/*
 * Base tree node for one server, holding its descriptor, a panel state and a ServerPanel built by
 * the subclass. The state picks the node icon. An ERROR settings request sets the state to ERROR
 * and writes the exception to the panel's trace log, and text messages pass straight through to
 * that panel.
 */
package msh.app.lib.ui.panel.content.server;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import msh.app.lib.ServerDescTest;
import msh.app.lib.settings.GetServerSettingsRequest;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IServerDesc;
import msh.lib.ui.ContentPanelState;
import msh.lib.ui.MshIcon;
import msh.lib.ui.Resource;
import msh.lib.ui.panel.iface.IContentPanel;
import msh.lib.ui.tree.MshTreeNode;

public abstract class ServerNodeBase extends MshTreeNode {

	private static final long serialVersionUID = -6392141796515783470L;

	/**
	 * Loaded once per class and shared by every server node, this is the loader image shown while
	 * a node is initializing or receiving data.
	 */
	private static final ImageIcon RECEIVING_DATA_ICON = Resource
			.getIcon(ServerNodeBase.class.getResource("/resources/ArrowLoader.gif"));

	/** Server descriptor */
	protected IServerDesc serverDesc;

	/** Current panel state */
	protected ContentPanelState state = ContentPanelState.NORMAL;

	/** Server panel */
	protected ServerPanel panel;

	/** Application context */
	protected IContext context;

	public ServerNodeBase(IContext context, IServerDesc desc) {
		this.context = context;
		this.serverDesc = desc;
		// createContentPanel runs inside this constructor, before a subclass's own fields are
		// initialised, so an override should rely only on the desc argument.
		this.panel = createContentPanel(desc);
	}

	protected abstract ServerPanel createContentPanel(IServerDesc desc);

	public ContentPanelState getState() {
		return this.state;
	}

	public void setState(ContentPanelState state) {
		this.state = state;
	}

	@Override
	public String toString() {
		return String.format("%s : %d", this.serverDesc.getAddress(), this.serverDesc.getPort());
	}

	@Override
	public IContentPanel getContentPanel() {
		return this.panel;
	}

	@Override
	public String getTooltip() {
		// Test servers are told apart only by their descriptor class, ServerDescTest.
		return (this.serverDesc instanceof ServerDescTest) ? "Test Server" : "Real Server";
	}

	/**
	 * Returns server's descriptor
	 *
	 * @return server's descriptor
	 */
	public IServerDesc getServerDesc() {
		return this.serverDesc;
	}

	/**
	 * Sets server settings request.
	 *
	 * @param req New server settings request
	 */
	public void setSettingsRequest(GetServerSettingsRequest req) {
		// Only UPDATE and ERROR requests are handled; any other request type leaves the node
		// unchanged.
		switch (req.getType()) {
			case UPDATE -> onUpdateRequest(req);
			case ERROR -> onErrorRequest(req);
			default -> {
				// Do nothing
			}
		}
	}

	/**
	 * Empty hook for subclasses; the base node keeps its state and panel as they are on an update.
	 */
	protected void onUpdateRequest(GetServerSettingsRequest req) {

	}

	protected void onErrorRequest(GetServerSettingsRequest req) {
		this.state = ContentPanelState.ERROR;

		// Show the exception
		this.panel.addMessage(req.getException());
	}

	@Override
	public Icon getIcon() {

		// The switch has no default, so a new ContentPanelState constant will not compile until it
		// is mapped here; states mapped to null leave the node without an icon.
		return switch (getState()) {
			case ERROR -> MshIcon.ERROR;

			case NORMAL -> MshIcon.SERVER;

			case INITIALIZING, RECEIVING_DATA -> RECEIVING_DATA_ICON;

			case APPLAYING_DATA, INFO, DIRTY -> null;

		};
	}

	/**
	 * Adds message
	 *
	 * @param message Message
	 */
	public void addMessage(String message) {
		this.panel.addMessage(message);
	}

	/**
	 * Clears messages
	 */
	public void clearMessages() {
		this.panel.clearMessages();
	}

}
