package msh.app.lib.ui.commands;

import msh.lib.base.dispatcher.iface.IDispatchCmd;

/**
 * The command to update cached directory services file. This file
 * contains the list of directory services that user has ever 
 * connected successfully to get the list of users.
 */
public class CmdUpdateDirectoryServiceCache implements IDispatchCmd {

}
