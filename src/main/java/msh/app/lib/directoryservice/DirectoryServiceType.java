/*
 * Directory sources a configuration can select, including none at all.
 */
package msh.app.lib.directoryservice;

public enum DirectoryServiceType {
	NONE, MANUAL_IMPORT, ACTIVE_DIRECTORY, OPEN_LDAP
}
