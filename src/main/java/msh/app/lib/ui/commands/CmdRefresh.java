package msh.app.lib.ui.commands;

import msh.lib.base.dispatcher.iface.IDispatchCmd;

/**
 * Asks the main window to repaint the tree and the title of the shown panel.
 */
public class CmdRefresh implements IDispatchCmd {
}
