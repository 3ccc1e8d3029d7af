/*
 * Holds the settings and license fetched for one server, as the value the table model stores for
 * that server; either may be null, and the model stores null until settings arrive.
 */
package msh.pm.admin.tree.servers;

import msh.app.lib.license.iface.ILicense;
import msh.app.lib.settings.IPostfixMilterSettings;

public class ServersTableItemDesc {

	private IPostfixMilterSettings	settings = null;
	private ILicense				license = null;
	
	public ServersTableItemDesc(IPostfixMilterSettings set, ILicense lic) {
		settings = set;
		license = lic;
	}

	public IPostfixMilterSettings getSettings() {
		return settings;
	}

	public void setSettings(IPostfixMilterSettings settings) {
		this.settings = settings;
	}

	public ILicense getLicense() {
		return license;
	}

	public void setLicense(ILicense license) {
		this.license = license;
	}
	
}
