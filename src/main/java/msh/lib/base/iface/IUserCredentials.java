/*
 * Declares a serializable, cloneable pair of login and password.
 */
package msh.lib.base.iface;

import java.io.Serializable;

public interface IUserCredentials extends Serializable, ICloneable<IUserCredentials> {

	String getLogin();
	String getPassword();
}
