/*
 * A list of access-control users that can be cloned element by element and searched by login.
 */
package msh.app.lib.ac;

import java.util.ArrayList;

import msh.lib.base.ac.iface.IAccessControlUser;
import msh.lib.base.ac.iface.IAccessControlUsers;
import msh.lib.base.iface.IUserCredentials;

public class AccessControlUsers extends ArrayList<IAccessControlUser> implements IAccessControlUsers
{
	private static final long serialVersionUID = 2047184920106323147L;

	public AccessControlUsers() {

	}

	public AccessControlUsers(IAccessControlUsers oth) throws CloneNotSupportedException {
		for (IAccessControlUser user : oth) {
			this.add(user.clone());
		}
	}

	@Override
	public synchronized IAccessControlUsers clone() {
		try {
			return new AccessControlUsers(this);
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	@Override
	public IUserCredentials getUserCredentials(String login) {
		for (IAccessControlUser user : this) {
			final IUserCredentials cred = user.getCredentials();
			if (cred.getLogin().compareTo(login) == 0) {
				return cred;
			}
		}

		return null;
	}
}
