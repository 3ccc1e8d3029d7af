/*
 * Wraps one disclaimer rule group as a tree node. The constructor builds a DisclaimerRulesPanel
 * and hands it the group. The node's label counts the group's active and total rules, and the same
 * panel instance is returned as content and receives license updates.
 */
package msh.pm.admin.tree.disclaimerrules;

import java.util.List;

import javax.swing.Icon;

import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.license.iface.ILicense;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IServerDesc;
import msh.lib.ui.MshIcon;
import msh.lib.ui.panel.iface.IContentPanel;
import msh.lib.ui.tree.MshTreeNode;

public class DisclaimerRulesNode extends MshTreeNode {

	private static final long serialVersionUID = 7546831941446998406L;
	private final IActionDesc group;
	private DisclaimerRulesPanel panel = null;
	
	public DisclaimerRulesNode(final IContext context, final IServerDesc serverDesc, final IActionDesc rules) {
		super();
		panel = new DisclaimerRulesPanel(context, serverDesc);
		group = rules;
		this.panel.setRulesGroupCollection(group);
	}
	
	@Override
	public String toString() {
		// Copies the group's actions into a list once, so the active count and the total count
		// come from the same snapshot. With three rules of which two are active, the formatter
		// gets 2 and 3 along with the group's own active flag.
		final List<IActionDesc> rulesList = group.getActions().stream().toList();
		final long numberOfActiveRules = rulesList.stream()
				.filter(IActionDesc::isActive)
				.count();
		int numberOfAllRules = rulesList.size();
		boolean areRulesActive = group.isActive();
		return formatEnabledRulesCount(group.getActionName(), areRulesActive, numberOfActiveRules, numberOfAllRules);
	}
	
	@Override
	public IContentPanel getContentPanel() {
		return panel;
	}


	public IActionDesc getGroup() {
		return group;
	}
	
	@Override
	public Icon getIcon() {
		return MshIcon.DISCLAIMER_RULES;
	}

	public void setLicense(final ILicense license) {
		panel.setLicense(license);
	}
	

}
