/*
 * Dispatcher command holding a server descriptor; the final field keeps it fixed after
 * construction.
 */
package msh.app.lib.ui.commands;

import msh.lib.base.dispatcher.iface.IDispatchCmd;
import msh.lib.base.iface.IServerDesc;

public class CmdDisconnectServer implements IDispatchCmd {

	private final IServerDesc serverDesc;
	
	public CmdDisconnectServer(IServerDesc desc) {
		
		this.serverDesc = desc;
	}

	public IServerDesc getServerDesc() {

		return serverDesc;
	}
}
