package msh.app.lib.ui.commands;

import msh.lib.base.dispatcher.iface.IDispatchCmd;

/**
 * The command handler should select the specific node 
 * with the list of server descriptors in the application tree
 */
public class CmdSelectServersTreeNode implements IDispatchCmd {

}
