/*
 * Tree node for a server's license. It creates its LicenseContentPanel once and labels itself with
 * that panel's title plus the license type text from LicenseDisplayFormatter.
 */
package msh.app.lib.ui.panel.content.license;

import javax.swing.Icon;

import msh.app.lib.license.iface.ILicense;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IServerDesc;
import msh.lib.ui.MshIcon;
import msh.lib.ui.panel.iface.IContentPanel;
import msh.lib.ui.tree.MshTreeNode;

public class LicenseNode extends MshTreeNode {
	public static final String ID = "license";
	private static final long serialVersionUID = -6382664709227325539L;

	private final LicenseContentPanel licensePanel;

	private ILicense license;

	public LicenseNode(IContext context, IServerDesc serverDesc, String licenseId) {
		licensePanel = new LicenseContentPanel(context, serverDesc, licenseId);
	}

	@Override
	public String toString() {
		// The license may be unset here (a test server has none); the formatter then shows
		// "ERROR".
		String additionalInfo = LicenseDisplayFormatter.formatLicenseType(license);

		// The label is wrapped in html so that the red font markup the formatter returns for an
		// invalid license renders in the tree.
		return "<html>%s - %s</html>".formatted(licensePanel.getTitle(), additionalInfo);
	}

	@Override
	public IContentPanel getContentPanel() {
		return licensePanel;
	}

	@Override
	public Icon getIcon() {
		return MshIcon.LICENSE;
	}

	public void setLicense(ILicense license) {
		this.license = license;
		// Passes the license on so the node label and the panel show the same license, which keeps
		// the two in step.
		licensePanel.setLicense(license);
	}
}
