package msh.app.lib.ui.commands;

import msh.lib.base.dispatcher.iface.IDispatchCmd;

/**
 * Tells that a panel started (true) or finished (false) loading data.
 */
public class CmdLoading implements IDispatchCmd {

	private final boolean loading;

	public CmdLoading(boolean loading) {
		this.loading = loading;
	}

	public boolean isLoading() {
		return loading;
	}
}
