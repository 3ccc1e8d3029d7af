package msh.lib.base.iface;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Version info served over RMI.
 */
public interface IVersionInfoRemote extends Remote {

	IVersionInfo getVersionInfo() throws RemoteException;
}
