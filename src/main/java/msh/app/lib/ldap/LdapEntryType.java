/*
 * Kind of directory entry a search targets; it chooses the default filter and whether results
 * become user or group entries.
 */
package msh.app.lib.ldap;

public enum LdapEntryType {
	UNKNOWN,
	USER,
	GROUP;
}
