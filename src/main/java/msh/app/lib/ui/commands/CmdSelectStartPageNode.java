package msh.app.lib.ui.commands;

import msh.lib.base.dispatcher.iface.IDispatchCmd;

/**
 * The command handler should activate the specific node on
 * the application tree which contains start page. This is
 * the page which appears when no objects are selected on
 * the application tree
 */
public class CmdSelectStartPageNode implements IDispatchCmd {

}
