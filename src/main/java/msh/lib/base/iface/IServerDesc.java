/*
 * Declares a mutable, serializable, cloneable and comparable server description: address, port,
 * credentials, an ID, a connected flag and a custom value of any type.
 */
package msh.lib.base.iface;

import java.io.Serializable;

public interface IServerDesc extends Serializable, ICloneable<IServerDesc>, Comparable<IServerDesc> {

	String getAddress();
	int getPort();
	IUserCredentials getUserCredentials();
	Object getCustomValue();
	void setCustomValue(Object customValue);

	String getId();
	void setId(String id);

	void setConnected(boolean connected);
	boolean isConnected();

	void setUserCredentials(IUserCredentials userCredentials);
	void setAddress(String address);
	void setPort(int port);
}
