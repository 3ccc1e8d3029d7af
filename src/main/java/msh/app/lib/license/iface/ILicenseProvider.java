/*
 * Supplies the current license on demand through one method.
 */
package msh.app.lib.license.iface;

@FunctionalInterface
public interface ILicenseProvider {
    ILicense get();
}
