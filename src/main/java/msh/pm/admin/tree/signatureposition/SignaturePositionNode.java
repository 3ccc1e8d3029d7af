/*
 * Tree node for signature positions that builds one SignaturePositionPanel from the server
 * description and signature settings, then returns it as its content panel and uses the panel's
 * title as its label.
 */
package msh.pm.admin.tree.signatureposition;

import javax.swing.Icon;

import msh.app.lib.iface.ISignatureSettings;
import msh.lib.base.iface.IServerDesc;
import msh.lib.ui.MshIcon;
import msh.lib.ui.panel.iface.IContentPanel;
import msh.lib.ui.tree.MshTreeNode;

public class SignaturePositionNode extends MshTreeNode {

	private static final long serialVersionUID = 4913510166818998428L;

	private SignaturePositionPanel panel = null;

	public SignaturePositionNode(IServerDesc serverDesc, ISignatureSettings signatureSettings) {
		panel = new SignaturePositionPanel(serverDesc, signatureSettings);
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
		return MshIcon.SIGNATURE_POSITION;
	}

}
