package msh.app.lib.ui.commands;

import msh.lib.base.dispatcher.iface.IDispatchCmd;

/**
 * Asks the servers panel to save the list of servers.
 */
public class CmdSaveLocalSettings implements IDispatchCmd {
}
