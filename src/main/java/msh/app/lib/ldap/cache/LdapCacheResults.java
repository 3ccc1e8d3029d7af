/*
 * Empty implementation of the ILdapCacheResults marker, with no state.
 */
package msh.app.lib.ldap.cache;

public class LdapCacheResults implements ILdapCacheResults {
}
