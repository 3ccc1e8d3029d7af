/*
 * Request result that carries the license a server returned, the number of licenses in use and the
 * license id; the setters are written out, while Lombok generates the getters.
 */
package msh.app.lib.ui.panel.content.license;

import lombok.Getter;

import msh.app.lib.license.iface.ILicense;
import msh.lib.base.iface.IServerDesc;
import msh.lib.ui.panel.datareq.RequestAdapter;

public class LicenseFromServerResponse extends RequestAdapter {
	@Getter
	private ILicense license;
	@Getter
	private int usedLicenses;
	@Getter
	private String licenseId;

	public LicenseFromServerResponse(IServerDesc d) {
		super(d);
	}

	public void setLicense(ILicense license) {
		this.license = license;
	}

	public void setUsedLicenses(int usedLicenses) {
		this.usedLicenses = usedLicenses;
	}

	public void setLicenseId(String licenseId) {
		this.licenseId = licenseId;
	}
}
