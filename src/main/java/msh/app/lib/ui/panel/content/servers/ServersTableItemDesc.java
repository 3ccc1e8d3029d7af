package msh.app.lib.ui.panel.content.servers;

import msh.app.lib.license.iface.ILicense;
import msh.app.lib.settings.IServerSettings;

/**
 * Describes table item for the server
 * @param settings	Typed settings
 * @param license	License info
 * @param status	Connection status message 
 */
public record ServersTableItemDesc (IServerSettings settings, ILicense license, String status) {}
