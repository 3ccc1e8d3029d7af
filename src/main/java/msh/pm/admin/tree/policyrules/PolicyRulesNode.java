/*
 * Tree node for one policy rules group. It owns a PolicyRulesPanel created in the constructor and
 * loaded with the group, and shows that panel as its content. Its label and icon are worked out
 * from the group's current state each time they are asked for.
 */
package msh.pm.admin.tree.policyrules;

import java.util.List;

import javax.swing.Icon;

import lombok.Getter;

import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.license.iface.ILicense;
import msh.app.lib.policyrules.IPolicyRulesGroup;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IServerDesc;
import msh.lib.ui.MshIcon;
import msh.lib.ui.panel.iface.IContentPanel;
import msh.lib.ui.tree.MshTreeNode;

public class PolicyRulesNode extends MshTreeNode{

	private static final long serialVersionUID = 7546831941446998406L;

	@Getter
	private final IPolicyRulesGroup group;
	
	private PolicyRulesPanel panel=null;
	
	public PolicyRulesNode(IContext context, IPolicyRulesGroup group, IServerDesc serverDesc) {
		super();

		panel=new PolicyRulesPanel(context, serverDesc);
		this.group=group;
		
		panel.setRulesGroupCollection(group);
	}
	
	@Override
	public String toString() {
		// Counted on every call, so the label follows the current rules. For example, 2 active
		// rules out of 5 passes 2 and 5, together with the group's own active flag.
		List<IActionDesc> rulesList = group.getActions().stream().toList();
		long numberOfActiveRules = rulesList.stream().filter(a->a.isActive()==true).count();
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
		if(group.isActive()) {
			return MshIcon.GROUP_ACTIVE;
		}else {
			return MshIcon.GROUP_NOT_ACTIVE;
		}
	}

	public void setLicense(ILicense license) {
		panel.setLicense(license);
	}
}
