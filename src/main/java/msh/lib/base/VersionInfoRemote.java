package msh.lib.base;

import java.io.Serial;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import msh.lib.base.iface.IVersionInfo;
import msh.lib.base.iface.IVersionInfoRemote;

/**
 * Returns version info as a remote object.
 */
public class VersionInfoRemote extends UnicastRemoteObject implements IVersionInfoRemote {

    @Serial
    private static final long serialVersionUID = 6098105265930523729L;
	private IVersionInfo version;

	/**
	 * Instantiates a new Version info remote.
	 *
	 * @param ver the ver
	 * @throws RemoteException the remote exception
	 */
	public VersionInfoRemote(IVersionInfo ver) throws RemoteException {
		// UnicastRemoteObject exports this object on an anonymous port during construction, which
		// is why the constructor can throw RemoteException.
		super();
		this.version = ver;
	}

	/**
	 * Returns a version as a remote object.
	 *
	 * @return the version info
	 * @throws RemoteException the remote exception
	 */
	@Override
	public IVersionInfo getVersionInfo() throws RemoteException {
		// The stored version object is returned as given to the constructor, and it may be null.
		return this.version;
	}

}
