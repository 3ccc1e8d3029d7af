/*
 * Declares an empty marker type, implemented by LdapCacheResults.
 */
package msh.app.lib.ldap.cache;

public interface ILdapCacheResults {
}
