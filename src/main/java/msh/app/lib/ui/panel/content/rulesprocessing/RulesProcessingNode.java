package msh.app.lib.ui.panel.content.rulesprocessing;

import javax.swing.Icon;

import msh.app.lib.settings.RulesProcessingConfig;
import msh.lib.base.ac.iface.IAccessControl;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IServerDesc;
import msh.lib.ui.MshIcon;
import msh.lib.ui.panel.iface.IContentPanel;
import msh.lib.ui.tree.MshTreeNode;

/**
 * Tree node of the rules processing settings: which kinds of rules the server processes.
 */
public class RulesProcessingNode extends MshTreeNode {
	private static final long serialVersionUID = 1L;

	private final RulesProcessingPanel panel;

	/**
	 * The access control is not edited here; onChange runs after every switch (the tree repaints
	 * its labels).
	 */
	public RulesProcessingNode(IContext context, IServerDesc serverDesc, RulesProcessingConfig config,
			IAccessControl accessControl, Runnable onChange) {
		panel = new RulesProcessingPanel(context, serverDesc, config, onChange);
	}

	public RulesProcessingConfig getSettings() {
		return panel.getSettings();
	}

	@Override
	public String toString() {
		return panel.getTitle();
	}

	@Override
	public IContentPanel getContentPanel() {
		return panel;
	}

	@Override
	public Icon getIcon() {
		return MshIcon.GEAR;
	}
}
