package msh.lib.ui.tree;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

import msh.lib.base.iface.IDisposable;
import msh.lib.ui.panel.iface.IContentPanel;

/**
 * Node of the main window's tree; selecting it shows its content panel.
 */
public abstract class MshTreeNode extends DefaultMutableTreeNode {

	private static final long serialVersionUID = -5201370311405437731L;

	public abstract IContentPanel getContentPanel();

	public Icon getIcon() {
		return null;
	}

	public String getTooltip() {
		return null;
	}

	public boolean isDirty() {
		return false;
	}

	/**
	 * Called before the node's panel is shown.
	 */
	public void update() {
	}

	/**
	 * Disposes the content panel when it holds resources.
	 */
	public void dispose() {
		if (getContentPanel() instanceof IDisposable disposable) {
			disposable.dispose();
		}
	}

	/**
	 * The label of a rules node: its title with how many of its rules are enabled, or that the
	 * whole group is disabled.
	 */
	protected static String formatEnabledRulesCount(String title, boolean groupActive, long activeRules, int allRules) {
		if (!groupActive) {
			return "<html>%s <font color='gray'>(disabled)</font></html>".formatted(title);
		}
		return "<html>%s (%d of %d enabled)</html>".formatted(title, activeRules, allRules);
	}
}
