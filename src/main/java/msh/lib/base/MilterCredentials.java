package msh.lib.base;

import java.io.Serial;

import msh.lib.base.iface.IUserCredentials;

/**
 * Default (empty) implementation for user credentials.
 */
public class MilterCredentials implements IUserCredentials {

	@Serial
	private static final long serialVersionUID = -5146179180414179984L;

	/**
	 * Instantiates a new Milter credentials.
	 */
	public MilterCredentials() {}

	/**
	 * Instantiates a new Milter credentials.
	 *
	 * @param oth the oth
	 */
	public MilterCredentials(IUserCredentials oth) {}

	/**
	 * Since it holds no state, the copy constructor ignores its argument and a clone is just a new
	 * empty instance.
	 */
	@Override
	public IUserCredentials clone() throws CloneNotSupportedException {
		return new MilterCredentials(this);
	}

	/**
	 * Both the login and the password are always null.
	 */
	public String getLogin() {
		return null;
	}

	public String getPassword() {
		return null;
	}
}
