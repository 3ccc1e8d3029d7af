/*
 * Puts one autoresponder rule set in the admin tree: its label is worked out from the rules on
 * each call, and it builds and keeps one panel for editing them.
 */
package msh.pm.admin.tree.autoreplyrules;

import java.util.List;

import javax.swing.Icon;

import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.autoresponderrules.IAutoresponderRules;
import msh.app.lib.license.iface.ILicense;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IServerDesc;
import msh.lib.ui.MshIcon;
import msh.lib.ui.tree.MshTreeNode;

/**
 * Tree node of the autoresponder rules; its label counts the enabled rules.
 */
public class AutoresponderRulesNode extends MshTreeNode {
	private static final long serialVersionUID = 1L;

	private final IAutoresponderRules rules;
	/**
	 * Built once in the constructor, so every getContentPanel call and every license change reach
	 * the same panel.
	 */
	private final AutoresponderRulesPanel panel;

	public AutoresponderRulesNode(IContext context, IServerDesc serverDesc, IAutoresponderRules rules) {
		this.rules = rules;
		this.panel = new AutoresponderRulesPanel(context, serverDesc, rules);
	}

	@Override
	public String toString() {
		// Counts are taken on every call, so the label follows rule edits without extra
		// bookkeeping; e.g. 5 rules with 3 active in an active set give "(3 of 5 enabled)", and an
		// inactive set shows disabled whatever the counts.
		List<IActionDesc> rulesList = rules.getActions().stream().toList();
		long active = rulesList.stream().filter(IActionDesc::isActive).count();
		return formatEnabledRulesCount(rules.getActionName(), rules.isActive(), active, rulesList.size());
	}

	@Override
	public AutoresponderRulesPanel getContentPanel() {
		return panel;
	}

	@Override
	public Icon getIcon() {
		return MshIcon.AUTORESPONDER_RULES;
	}

	public void setLicense(ILicense license) {
		panel.setLicense(license);
	}
}
