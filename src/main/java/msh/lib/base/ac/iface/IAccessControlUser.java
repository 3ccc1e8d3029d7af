/*
 * One access-control user entry, exposing only that user's credentials; serializable and
 * cloneable.
 */
package msh.lib.base.ac.iface;

import java.io.Serializable;

import msh.lib.base.iface.ICloneable;
import msh.lib.base.iface.IUserCredentials;

public interface IAccessControlUser extends Serializable, ICloneable<IAccessControlUser> {
	IUserCredentials getCredentials();
}
