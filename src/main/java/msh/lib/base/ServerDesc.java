package msh.lib.base;

import java.io.Serial;

import msh.lib.base.helpers.GuidHelper;
import msh.lib.base.helpers.StringHelper;
import msh.lib.base.iface.ICloneable;
import msh.lib.base.iface.IServerDesc;
import msh.lib.base.iface.IUserCredentials;

/**
 * Represents a simple server description.
 */
public class ServerDesc implements IServerDesc {

	@Serial
	private static final long serialVersionUID = 8668040721366510287L;

	private String id;
	private int port;
	private String address;
	private IUserCredentials credentials;
	private Object customValue;
	private boolean connected;

	/**
	 * Instantiates a new Server desc.
	 */
	public ServerDesc() {
		// Every instance, clones included, gets a fresh random ID, so a copy never keeps the
		// source's ID.
		this.id = GuidHelper.random12();
		this.credentials = null;
		this.customValue = null;
		this.connected = false;
	}

	/**
	 * Instantiates a new Server desc.
	 *
	 * @param server the server
	 * @param port   the port
	 */
	public ServerDesc(String server, int port) {
		this(server, port, null);
	}

	/**
	 * Instantiates a new Server desc.
	 *
	 * @param server the server
	 * @param port   the port
	 * @param cred   the cred
	 */
	public ServerDesc(String server, int port, IUserCredentials cred) {
		this(server, port, cred, null);
	}

	/**
	 * Instantiates a new Server desc.
	 *
	 * @param server the server
	 * @param port   the port
	 * @param cred   the cred
	 * @param custom the custom
	 */
	public ServerDesc(String server, int port, IUserCredentials cred, Object custom) {
		this();
		this.address = server;
		this.port = port;
		this.credentials = cred;
		this.customValue = custom;
	}

	/**
	 * Instantiates a new Server desc.
	 *
	 * @param oth the oth
	 * @throws CloneNotSupportedException the clone not supported exception
	 */
	public ServerDesc(IServerDesc oth) throws CloneNotSupportedException {
		// The connected flag is not copied and starts false.
		this();
		address = oth.getAddress();
		port = oth.getPort();
		credentials = null;
		if (oth.getUserCredentials() != null) {
			// Credentials are always copied into a UserCredentials, whatever the source's concrete
			// type.
			credentials = new UserCredentials(oth.getUserCredentials());
		}
		// A cloneable custom value is deep-copied; anything else is shared by reference.
		if (oth.getCustomValue() instanceof ICloneable<?>) {
			ICloneable<Object> cli = (ICloneable<Object>) oth.getCustomValue();
			customValue = (Object) cli.clone();
		} else {
			customValue = oth.getCustomValue();
		}
	}

	/**
	 * Clone server desc.
	 *
	 * @return the server desc
	 * @throws CloneNotSupportedException the clone not supported exception
	 */
	@Override
	public ServerDesc clone() throws CloneNotSupportedException {
		return new ServerDesc(this);
	}

	@Override
	public int compareTo(IServerDesc oth) {
		// Orders by address, with the port as the tiebreaker when the addresses match ignoring
		// case. When they differ, they are compared ignoring case too, as equals does. It throws
		// if an address is null.
		if (StringHelper.equalsIgnoreCase(getAddress(), oth.getAddress())) {
			if (getPort() < oth.getPort()) {
				return -1;
			} else if (getPort() > oth.getPort()) {
				return 1;
			}
		}
		return String.CASE_INSENSITIVE_ORDER.compare(this.getAddress(), oth.getAddress());
	}

	@Override
	public boolean equals(Object obj) {
		// Equality uses only the address, ignoring case, and the port. The ID, credentials and
		// connection state are not considered.
		if (!(obj instanceof IServerDesc desc)) {
			return false;
		}

		return (StringHelper.equalsIgnoreCase(getAddress(), desc.getAddress())) && (getPort() == desc.getPort());
	}

	@Override
	public int hashCode() {
		// Consistent with equals: the address, ignoring case, and the port.
		int h = 0;
		String addr = getAddress();
		if (addr != null) {
			for (int i = 0; i < addr.length(); i++) {
				h = 31 * h + Character.toLowerCase(Character.toUpperCase(addr.charAt(i)));
			}
		}
		return 31 * h + getPort();
	}

	@Override
	public String getAddress() {
		return address;
	}

	@Override
	public void setAddress(String address) {
		this.address = address;
	}

	@Override
	public int getPort() {
		return port;
	}

	@Override
	public void setPort(int port) {
		this.port = port;
	}

	@Override
	public IUserCredentials getUserCredentials() {
		return this.credentials;
	}

	@Override
	public void setUserCredentials(IUserCredentials credentials) {
		this.credentials = credentials;
	}

	@Override
	public Object getCustomValue() {
		return this.customValue;
	}

	@Override
	public void setCustomValue(Object customValue) {
		this.customValue = customValue;
	}

	@Override
	public String getId() {
		return this.id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public boolean isConnected() {
		return this.connected;
	}

	@Override
	public void setConnected(boolean input) {
		this.connected = input;
	}

}
