/*
 * Holds a login and its password as an immutable pair. It can be copied from any IUserCredentials.
 */
package msh.lib.base;

import java.io.Serial;

import msh.lib.base.iface.IUserCredentials;

/**
 * Login with its password hash.
 */
public class UserCredentials implements IUserCredentials {

	@Serial
	private static final long serialVersionUID = -1780326232306339150L;

	private final String login;
	private final String password;

	public UserCredentials(String login, String password) {
		this.login = login;
		this.password = password;
	}

	/**
	 * Copies through the interface's getters, so any implementation can be turned into this class.
	 */
	public UserCredentials(IUserCredentials oth) {
		this(oth.getLogin(), oth.getPassword());
	}

	@Override
	public IUserCredentials clone() throws CloneNotSupportedException {
		// Cloning builds a new instance through the copy constructor instead of Object.clone. It
		// never actually throws, despite the declaration.
		return new UserCredentials(this);
	}

	@Override
	public String getLogin() {
		return login;
	}

	@Override
	public String getPassword() {
		return password;
	}
}
