/*
 * Holds server descriptions and copies them one by one through each element's clone.
 */
package msh.lib.base;

import java.io.Serial;

import msh.lib.base.iface.IServerDesc;
import msh.lib.base.iface.IServerDescCollection;

/**
 * Represents a collection of server descriptions.
 */
public class ServerDescCollection extends CollectionT<IServerDesc> implements IServerDescCollection {

    @Serial
    private static final long serialVersionUID = 51263342096992999L;
	
	public ServerDescCollection() {
	}
	
	/**
	 * The implicit no-argument super constructor runs first, so the copying is done here; add
	 * skips any null clone.
	 */
	public ServerDescCollection(IServerDescCollection oth) throws CloneNotSupportedException {
		for (IServerDesc action : oth) {
			this.add((IServerDesc) action.clone());
		}
	}

	@Override
	public IServerDescCollection clone() throws CloneNotSupportedException {
		return new ServerDescCollection(this);
	}

}
