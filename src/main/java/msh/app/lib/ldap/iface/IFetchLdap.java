/*
 * Declares a single callback that receives LDAP settings to act on.
 */
package msh.app.lib.ldap.iface;

public interface IFetchLdap {
    void proceed(ILdapSettings settings);
}
