/*
 * Pairs a target type, user or server, with an integer value, and is serializable.
 */
package msh.app.lib.license;

import java.io.Serializable;

public record LicenseTarget(
        LicenseTargetType licenseTargetType,
        int value
) implements Serializable {
    private static final long serialVersionUID = 1L;
}
