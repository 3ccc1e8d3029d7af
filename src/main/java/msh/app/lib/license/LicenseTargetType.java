/*
 * Lists the two kinds of target a LicenseTarget can refer to: users or servers.
 */
package msh.app.lib.license;

public enum LicenseTargetType {
    USER, SERVER
}
