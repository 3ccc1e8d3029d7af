/*
 * Tree node for the settings transfer view. It builds one SettingsTransferPanel when constructed
 * and returns that same panel as its content each time.
 */
package msh.app.lib.ui.panel.content.settingstransfer;

import javax.swing.Icon;

import msh.lib.base.iface.IContext;
import msh.lib.ui.MshIcon;
import msh.lib.ui.panel.iface.IContentPanel;
import msh.lib.ui.tree.MshTreeNode;

public class SettingsTransferNode extends MshTreeNode {
	private static final long serialVersionUID = 1L;
	private final SettingsTransferPanel panel;
	
	public SettingsTransferNode(IContext context, SettingsTransferHandler handler) {
		panel = new SettingsTransferPanel(context, handler);
	}
	
	@Override
	public String toString() {
		// The node's text is the panel's title, so renaming the panel renames the node.
		return panel.getTitle();
	}
	
	@Override
	public IContentPanel getContentPanel() {
		return panel;
	}
	
	@Override
	public Icon getIcon() {
		return MshIcon.SAVE_ALL;
	}
}
