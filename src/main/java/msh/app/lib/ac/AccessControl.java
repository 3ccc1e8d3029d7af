/*
 * Holds an access-control setting: an enabled flag, off by default, and a user list that starts
 * empty. clone goes through the copy constructor, which copies the flag and clones the other
 * object's user list.
 */
package msh.app.lib.ac;

import msh.lib.base.ac.iface.IAccessControl;
import msh.lib.base.ac.iface.IAccessControlUsers;

public class AccessControl implements IAccessControl
{
	private static final long serialVersionUID = -7158545816579040296L;

	private boolean				enabled	= false;
	private IAccessControlUsers	users	= new AccessControlUsers();

	public AccessControl() {

	}

	public AccessControl(IAccessControl oth) throws CloneNotSupportedException {
		this.enabled = oth.isEnabled();
		this.users = oth.getUsers().clone();
	}

	@Override
	public IAccessControl clone() throws CloneNotSupportedException {
		return new AccessControl(this);
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public IAccessControlUsers getUsers() {
		return users;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setUsers(IAccessControlUsers users) {
		// Keeps the given list itself; only clone makes a separate copy.
		this.users = users;
	}
}
