/*
 * Carries the settings to save together with the target server's descriptor. The settings are
 * fixed at construction and exposed only through the Lombok getter.
 */
package msh.app.lib.settings;

import lombok.Getter;

import msh.lib.base.iface.IServerDesc;
import msh.lib.ui.panel.datareq.RequestAdapter;

/**
 * Asks to save settings to a server.
 */
@Getter
public class SaveServerSettingsRequest extends RequestAdapter {

    private final IServerSettings settings;

    public SaveServerSettingsRequest(IServerDesc serverDesc, IServerSettings settings) {
        super(serverDesc);
        this.settings = settings;
    }
}
