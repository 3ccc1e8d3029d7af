package msh.app.lib.ui.commands;

import lombok.Getter;

import msh.lib.base.dispatcher.iface.IDispatchCmd;
import msh.lib.base.iface.IServerDesc;

/**
 * Tells whether there are unsaved changes; the server form marks that server's settings as changed.
 */
public class CmdDirty implements IDispatchCmd {

	private final boolean value;
	@Getter
	private final IServerDesc serverDesc;

	public CmdDirty() {
		this(true);
	}

	public CmdDirty(boolean value) {
		this.value = value;
		this.serverDesc = null;
	}

	public CmdDirty(IServerDesc serverDesc) {
		this.value = true;
		this.serverDesc = serverDesc;
	}

	public boolean getValue() {
		return value;
	}
}
