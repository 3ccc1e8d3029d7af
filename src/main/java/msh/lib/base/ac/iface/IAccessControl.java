/*
 * Describes an access-control setting: an enabled flag plus its users, serializable and cloneable.
 */
package msh.lib.base.ac.iface;

import java.io.Serializable;

import msh.lib.base.iface.ICloneable;

public interface IAccessControl extends Serializable, ICloneable<IAccessControl> {
	boolean isEnabled();

	IAccessControlUsers getUsers();
}
