package msh.app.lib.ui.commands;

import msh.lib.base.dispatcher.iface.IDispatchCmd;

/**
 * Asks the servers panel to load the saved list of servers.
 */
public class CmdLoadLocalSettings implements IDispatchCmd {
}
