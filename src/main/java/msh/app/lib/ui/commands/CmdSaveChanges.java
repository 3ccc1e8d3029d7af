package msh.app.lib.ui.commands;

import msh.lib.base.dispatcher.iface.IDispatchCmd;

/**
 * Asks the tree to collect the edited settings from the panels and save them to the servers.
 */
public class CmdSaveChanges implements IDispatchCmd {
}
