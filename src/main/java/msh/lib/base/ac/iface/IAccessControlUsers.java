/*
 * A cloneable list of access-control users that can also return one user's credentials when given
 * a user name.
 */
package msh.lib.base.ac.iface;

import java.util.List;

import msh.lib.base.iface.ICloneable;
import msh.lib.base.iface.IUserCredentials;

public interface IAccessControlUsers extends List<IAccessControlUser>, ICloneable<IAccessControlUsers> {
	IUserCredentials getUserCredentials(String userName);
}
