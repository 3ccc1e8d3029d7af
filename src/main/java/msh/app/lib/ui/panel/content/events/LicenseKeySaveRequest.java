/*
 * Request to save a license key on a server, built either from a file path or from a license
 * response. Each constructor sets only its own field and leaves the other one null.
 */
package msh.app.lib.ui.panel.content.events;

import lombok.Getter;

import msh.app.lib.license.LicenseResponse;
import msh.lib.base.iface.IServerDesc;
import msh.lib.ui.panel.datareq.RequestAdapter;

public class LicenseKeySaveRequest extends RequestAdapter {
    @Getter
    private String filePath = null;
    @Getter
    private LicenseResponse licenseResponse;

    public LicenseKeySaveRequest(IServerDesc serverDesc, String filePath) {
        super(serverDesc);
        this.filePath = filePath;
    }

    public LicenseKeySaveRequest(IServerDesc serverDesc, LicenseResponse licenseResponse) {
        super(serverDesc);
        this.licenseResponse = licenseResponse;
    }

}
