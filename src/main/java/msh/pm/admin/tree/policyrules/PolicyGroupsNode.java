/*
 * Shows one policy-rules group as a tree node, backed by a PolicyGroupsPanel built once in the
 * constructor. The node's label, content panel, license and dispose calls all go through that
 * panel. update only removes children.
 */
package msh.pm.admin.tree.policyrules;

import java.util.List;

import javax.swing.Icon;

import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.license.iface.ILicense;
import msh.app.lib.policyrules.IPolicyRulesGroup;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IServerDesc;
import msh.lib.ui.MshIcon;
import msh.lib.ui.panel.iface.IContentPanel;
import msh.lib.ui.tree.MshTreeNode;

public class PolicyGroupsNode extends MshTreeNode {

	private static final long serialVersionUID = 1L;

	private final IContext context;
	private final IServerDesc serverDesc;

	private PolicyGroupsPanel panel = null;
	private ILicense license;

	public PolicyGroupsNode(IContext context, IServerDesc serverDesc, IPolicyRulesGroup policyRulesGroup) {
		this.context = context;
		this.serverDesc = serverDesc;

		panel = new PolicyGroupsPanel(context, serverDesc, policyRulesGroup);

		this.update();
	}

	@Override
	public String toString() {
		// The counts are worked out again from the panel's collection each time the label is
		// drawn, so rule changes appear without rebuilding the node.
		List<IActionDesc> rulesList = panel.getRulesGroupCollection().getActions().stream().toList();
		long numberOfActiveRules = rulesList.stream().filter(IActionDesc::isActive).count();
		int numberOfAllRules = rulesList.size();
		// The group's own active flag is passed along with the per-rule counts, for example 3 of 5
		// rules active.
		boolean areRulesActive = panel.getRulesGroupCollection().isActive();
		return formatEnabledRulesCount(panel.getTitle(), areRulesActive, numberOfActiveRules, numberOfAllRules);
	}

	@Override
	public IContentPanel getContentPanel() {
		return panel;
	}

	@Override
	public void update() {
		removeAllChildren();
	}

	@Override
	public Icon getIcon() {
		return MshIcon.POLICY_RULES;
	}

	/**
	 * The license is kept on the node and also sent on to the panel.
	 */
	public void setLicense(ILicense license) {
		this.license = license;
		panel.setLicense(license);
	}

	@Override
	public void dispose() {
		panel.dispose();
	}
}
