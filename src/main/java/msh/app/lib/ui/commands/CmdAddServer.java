/*
 * Dispatcher command carrying one server descriptor, set at construction, for a handler to read.
 */
package msh.app.lib.ui.commands;

import msh.lib.base.dispatcher.iface.IDispatchCmd;
import msh.lib.base.iface.IServerDesc;

public class CmdAddServer implements IDispatchCmd {

	private IServerDesc serverDesc;
	
	public CmdAddServer(IServerDesc serverDesc) {

		this.serverDesc = serverDesc;
	}
	
	public IServerDesc getServerDesc() {
		
		return serverDesc;
	}
}
