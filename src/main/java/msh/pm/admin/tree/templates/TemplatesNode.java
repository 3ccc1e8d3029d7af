/*
 * Tree node for templates that creates one TemplatesPanel from the context, the server description
 * and the policy, signature, disclaimer and autoresponder rules. It shows that panel as its
 * content and uses the panel's title as its label.
 */
package msh.pm.admin.tree.templates;

import javax.swing.Icon;

import msh.app.lib.autoresponderrules.IAutoresponderRules;
import msh.app.lib.disclaimerrules.IDisclaimerRules;
import msh.app.lib.policyrules.IPolicyRulesGroup;
import msh.app.lib.signaturerules.ISignatureRules;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IServerDesc;
import msh.lib.ui.MshIcon;
import msh.lib.ui.panel.iface.IContentPanel;
import msh.lib.ui.tree.MshTreeNode;

public class TemplatesNode extends MshTreeNode {

	private static final long serialVersionUID = 3232454079706100891L;

	private final TemplatesPanel panel;

	public TemplatesNode(IContext context,
			IServerDesc serverDesc,
			IPolicyRulesGroup policyRules,
			ISignatureRules signatureRules,
			IDisclaimerRules disclaimerRules,
			IAutoresponderRules autoresponderRules) {

		// The panel is built once here and returned by every getContentPanel call, so its state
		// lasts as long as the node.
		panel = new TemplatesPanel(context, serverDesc, policyRules, signatureRules, disclaimerRules, autoresponderRules);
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
		return MshIcon.TEMPLATES;

	}

}
