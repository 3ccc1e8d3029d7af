/*
 * Subclass of ServerDesc that adds one mutable test flag; each constructor hands its arguments
 * unchanged to the matching super constructor.
 */
package msh.app.lib;

import msh.lib.base.ServerDesc;
import msh.lib.base.iface.IUserCredentials;

public class ServerDescTest extends ServerDesc {

	private static final long serialVersionUID = 1437186426163739057L;
	/**
	 * Starts true whichever constructor runs; only setTest changes it.
	 */
	private boolean test = true;
	
	public ServerDescTest(String serverAddress, int serverPort, IUserCredentials credentials) {
		super(serverAddress, serverPort, credentials);
	}
	
	public ServerDescTest(String serverAddress, int serverPort, IUserCredentials credentials, Object custom) {
		super(serverAddress, serverPort, credentials, custom);
	}
	
	public ServerDescTest(String address, int port) {
		super(address, port);
	}

	public boolean isTest() {
		return test;
	}

	public void setTest(boolean test) {
		this.test = test;
	}
	
}
