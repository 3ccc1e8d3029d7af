/*
 * Wraps one user's credentials, which start as null; clone builds a new user through the copy
 * constructor, which clones the credentials, so clone needs non-null credentials.
 */
package msh.app.lib.ac;

import msh.lib.base.ac.iface.IAccessControlUser;
import msh.lib.base.iface.IUserCredentials;

public class AccessControlUser implements IAccessControlUser
{
	private static final long	serialVersionUID	= -6411085234301834689L;

	private IUserCredentials	credentials			= null;

	public AccessControlUser() {

	}

	public AccessControlUser(IAccessControlUser oth) throws CloneNotSupportedException {
		this.credentials = oth.getCredentials().clone();
	}

	@Override
	public IAccessControlUser clone() throws CloneNotSupportedException {
		return new AccessControlUser(this);
	}

	@Override
	public IUserCredentials getCredentials() {
		return credentials;
	}

	/**
	 * Stores the reference as given, without cloning.
	 */
	public void setCredentials(IUserCredentials credentials) {
		this.credentials = credentials;
	}
}
