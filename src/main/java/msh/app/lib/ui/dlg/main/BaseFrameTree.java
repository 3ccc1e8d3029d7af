/*
 * A JTree that shows the main window's MshTreeNodes under a hidden root and drives the content
 * panel from the single selection. It registers with the singleton CommandsDispatcher and
 * DataDispatcher on construction, and dispose must undo this. Dispatched commands and responses
 * reach private proceed overloads by runtime class. Each overload either acts on the tree directly
 * or calls an abstract hook that the subclass supplies. Selecting a node requires
 * setContentPanelRef to have been called first; until then, selections show nothing.
 */
package msh.app.lib.ui.dlg.main;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import msh.app.lib.license.LicenseResponse;
import msh.app.lib.license.iface.ILicense;
import msh.app.lib.ui.commands.CmdAddServer;
import msh.app.lib.ui.commands.CmdDisconnectServer;
import msh.app.lib.ui.commands.CmdExpandTreeNode;
import msh.app.lib.ui.commands.CmdRefresh;
import msh.app.lib.ui.commands.CmdSaveChanges;
import msh.app.lib.ui.commands.CmdSelectServersTreeNode;
import msh.app.lib.ui.commands.CmdSelectStartPageNode;
import msh.app.lib.ui.commands.CmdUpdateDirectoryServiceCache;
import msh.app.lib.ui.panel.content.events.LicenseKeySaveRequest;
import msh.app.lib.ui.panel.content.license.LicenseFromServerResponse;
import msh.app.lib.ui.panel.content.servers.ServersNode;
import msh.app.lib.ui.panel.content.userattributes.DirectoryAttributesResponse;
import msh.lib.base.dispatcher.CommandsDispatcher;
import msh.lib.base.dispatcher.MultiMethodEx;
import msh.lib.base.dispatcher.iface.IDispatchCmd;
import msh.lib.base.dispatcher.iface.IDispatchListener;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IUIMessageHandler;
import msh.lib.ui.panel.ContentPanelContainer;
import msh.lib.ui.panel.datareq.DataDispatcher;
import msh.lib.ui.panel.datareq.EnumRequestType;
import msh.lib.ui.tree.MshTreeNode;

/**
 * The main window's tree: MshTreeNodes under a hidden root. Selecting a node shows its content
 * panel; the tree commands and the licence and directory replies go to the hooks of the subclass.
 */
public abstract class BaseFrameTree extends JTree implements IDispatchListener {

	private static final long serialVersionUID = -2301585340717806227L;

	protected IContext context;
	protected DefaultTreeModel model;

	/**
	 * The root is hidden, so each added node appears as a top-level entry.
	 */
	private final DefaultMutableTreeNode root = new DefaultMutableTreeNode();
	private ContentPanelContainer contentPanelContainer;

	public BaseFrameTree(IContext context) {
		this.context = context;
		model = new DefaultTreeModel(root);
		setModel(model);
		setRootVisible(false);
		setShowsRootHandles(true);
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		setCellRenderer(new NodeRenderer());
		// A JTree shows cell tooltips only after it is registered with the ToolTipManager.
		ToolTipManager.sharedInstance().registerComponent(this);
		// Every selection change, including one made in code by selectNode, goes through
		// showSelectedNode.
		addTreeSelectionListener(ev -> showSelectedNode());

		// The dispatchers are singletons. They keep this tree as a handler, a response listener
		// and a sender until dispose is called.
		CommandsDispatcher.getInstance().registerHandler(this);
		DataDispatcher.getInstance().registerResponseListener(this);
		DataDispatcher.getInstance().registerSender(this);
	}

	public void setContentPanelRef(ContentPanelContainer contentPanelContainer) {
		this.contentPanelContainer = contentPanelContainer;
	}

	public void addNode(MshTreeNode node) {
		// The node is appended after existing children. The root is expanded because, with it
		// hidden, its children show only while it is expanded.
		model.insertNodeInto(node, root, root.getChildCount());
		expandPath(new TreePath(root));
	}

	/**
	 * When the removed node was selected, the Servers node is selected instead.
	 */
	public void removeNode(MshTreeNode node) {
		if (node.getParent() == null) {
			return;
		}
		// The selection is checked before removal because removing the node also drops it from the
		// selection.
		boolean selected = getSelectionPath() != null && getSelectionPath().getLastPathComponent() == node;
		model.removeNodeFromParent(node);
		if (selected) {
			// The subclass's Servers node takes over the selection, which shows its panel through
			// the selection listener.
			selectNode(getServersNode());
		}
	}

	/**
	 * Call this when the tree is discarded. Otherwise the singleton dispatchers keep delivering to
	 * it and keep it reachable.
	 */
	public void dispose() {
		CommandsDispatcher.getInstance().unregisterHandler(this);
		DataDispatcher.getInstance().unregisterResponseListener(this);
		DataDispatcher.getInstance().unregisterSender(this);
	}

	private void selectNode(MshTreeNode node) {
		setSelectionPath(new TreePath(model.getPathToRoot(node)));
	}

	private void showSelectedNode() {
		try {
			TreePath path = getSelectionPath();
			// Nothing is shown before setContentPanelRef, with no selection, or when the selected
			// node is not an MshTreeNode.
			if (contentPanelContainer == null || path == null || !(path.getLastPathComponent() instanceof MshTreeNode node)) {
				return;
			}
			// The order is: swap in the panel, let the node update it, refresh the container, then
			// ask the main window to repaint the tree and the title.
			contentPanelContainer.setContentPanel(node.getContentPanel());
			node.update();
			contentPanelContainer.update();
			CommandsDispatcher.getInstance().sendCommand(new CmdRefresh());
		} catch (Exception ex) {
			// A failure while showing a node is reported to the user instead of escaping the
			// selection listener.
			context.get(IUIMessageHandler.class).showException(ex);
		}
	}

	/**
	 * Commands, responses and data sent to the tree, each to the proceed overload of its class.
	 */
	@Override
	public void invoke(IDispatchCmd cmd) throws Exception {
		// MultiMethodEx picks the private proceed overload that matches the runtime class of cmd.
		MultiMethodEx.getMultiMethod(BaseFrameTree.class, "proceed").invoke(this, cmd);
	}

	private void proceed(CmdAddServer cmd) {
		onAddServerCmd(cmd);
	}

	private void proceed(CmdDisconnectServer cmd) throws Exception {
		onDisconnectServerCmd(cmd);
	}

	private void proceed(CmdSaveChanges cmd) throws Exception {
		onSaveChangesCmd(cmd);
	}

	private void proceed(CmdUpdateDirectoryServiceCache cmd) {
		onUpdateDirectoryServiceCacheCmd(cmd);
	}

	private void proceed(CmdSelectServersTreeNode cmd) {
		selectNode(getServersNode());
	}

	private void proceed(CmdSelectStartPageNode cmd) {
		// The start page request also lands on the Servers node.
		selectNode(getServersNode());
	}

	private void proceed(CmdExpandTreeNode cmd) {
		expandPath(new TreePath(model.getPathToRoot(cmd.getTreeNode())));
	}

	/**
	 * The licence panel's "Enter license key" and "Get license key": the key goes to every
	 * server, and the request comes back to the panel as UPDATE or ERROR (which the tree, one of
	 * the response listeners too, leaves alone).
	 */
	private void proceed(LicenseKeySaveRequest req) {
		// The tree is also a response listener, so its own UPDATE or ERROR reply comes back here.
		// This check ignores that reply and prevents a loop.
		if (!EnumRequestType.REQUEST_FOR_UPDATE.equals(req.getType())) {
			return;
		}
		try {
			onUploadLicenseKeyCmd(req.getFilePath(), req.getLicenseResponse());
			// The type becomes UPDATE only when the upload hook returns. On failure, the exception
			// is carried on the request instead.
			req.setType(EnumRequestType.UPDATE);
		} catch (Exception ex) {
			req.setException(ex);
		}
		// The request is always sent back, so the licence panel gets an answer on success and on
		// failure.
		DataDispatcher.getInstance().sendResponse(req);
	}

	private void proceed(LicenseFromServerResponse response) {
		// Responses of other types, such as errors, do not reach the subclass hook.
		if (EnumRequestType.UPDATE.equals(response.getType())) {
			onLicenseFromServerResponse(response.getLicense());
		}
	}

	private void proceed(DirectoryAttributesResponse response) {
		if (EnumRequestType.UPDATE.equals(response.getType())) {
			onDirectoryAttributesResponse(response);
		}
	}

	protected abstract void onAddServerCmd(CmdAddServer cmd);

	protected abstract void onDisconnectServerCmd(CmdDisconnectServer cmd) throws Exception;

	protected abstract void onSaveChangesCmd(CmdSaveChanges cmd) throws Exception;

	protected abstract void onUpdateDirectoryServiceCacheCmd(CmdUpdateDirectoryServiceCache cmd);

	protected abstract void onUploadLicenseKeyCmd(String filePath, LicenseResponse licenseResponse) throws Exception;

	protected abstract void onLicenseFromServerResponse(ILicense license);

	protected abstract void onDirectoryAttributesResponse(DirectoryAttributesResponse response);

	protected abstract ServersNode getServersNode();

	/**
	 * Label from the node's toString (HTML allowed), with its icon and tooltip.
	 */
	private static final class NodeRenderer extends DefaultTreeCellRenderer {

		private static final long serialVersionUID = 3385316512408325187L;

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
				boolean leaf, int row, boolean hasFocus) {
			// The superclass sets the label from toString and the default icons. MshTreeNodes then
			// replace the icon and add a tooltip, while other nodes keep the defaults.
			super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
			if (value instanceof MshTreeNode node) {
				setIcon(node.getIcon());
				setToolTipText(node.getTooltip());
			}
			return this;
		}
	}
}
