/*
 * Tree node for one group of signature rules. It keeps the group, hands it to a new
 * SignatureRulesPanel, and builds its label from the group's name, its active flag and how many of
 * its rules are active.
 */
package msh.pm.admin.tree.signaturerules;

import java.io.Serial;
import java.util.List;

import javax.swing.Icon;

import lombok.Getter;

import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.license.iface.ILicense;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IServerDesc;
import msh.lib.ui.MshIcon;
import msh.lib.ui.panel.iface.IContentPanel;
import msh.lib.ui.tree.MshTreeNode;

public class SignatureRulesNode extends MshTreeNode {

	@Serial
	private static final long serialVersionUID = 7546831941446998406L;

	private SignatureRulesPanel panel = null;

	@Getter
	private final IActionDesc group;

	public SignatureRulesNode(IContext context, IServerDesc serverDesc, IActionDesc rules) {
		panel = new SignatureRulesPanel(context, serverDesc);
		// saving group of rules
		group = rules;

		// This uses the field assigned just above, so the panel shows the same group whose rules
		// the node counts for its label.
		panel.setRulesGroupCollection(group);
	}

	@Override
	public String toString() {
		List<IActionDesc> rulesList = group.getActions().stream().toList();
		// For example, a group of five rules with three of them active passes 3 and 5 below.
		long numberOfActiveRules = rulesList.stream().filter(IActionDesc::isActive).count();
		int numberOfAllRules = rulesList.size();
		boolean areRulesActive = group.isActive();

		return formatEnabledRulesCount(group.getActionName(), areRulesActive, numberOfActiveRules, numberOfAllRules);
	}

	@Override
	public IContentPanel getContentPanel() {
		return panel;
	}

	@Override
	public Icon getIcon() {
		return MshIcon.SIGNATURE_RULES;
	}

	public void setLicense(ILicense license) {
		panel.setLicense(license);
	}

}
