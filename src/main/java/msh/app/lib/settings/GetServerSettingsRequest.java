package msh.app.lib.settings;

import lombok.Getter;
import lombok.Setter;

import msh.app.lib.license.iface.ILicense;
import msh.lib.base.iface.IServerDesc;
import msh.lib.ui.panel.datareq.RequestAdapter;

/**
 * Asks for a server's settings; the older form of {@link GetServerSettingsResponse}.
 */
@Getter
@Setter
public class GetServerSettingsRequest extends RequestAdapter {

    private IServerSettings settings;
    private ILicense license;

    public GetServerSettingsRequest(IServerDesc serverDesc) {
        super(serverDesc);
    }
}
