package msh.app.license.lib;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import msh.app.lib.license.LicenseTarget;
import msh.app.lib.license.LicenseType;
import msh.app.lib.license.iface.ILicense;
import msh.app.lib.license.iface.ILicenseValid;
import msh.lib.base.VersionInfo;
import msh.lib.base.iface.IVersionInfo;

/**
 * Mutable bean with getters, setters and both constructors. The no-argument form starts with an
 * empty version limit and a default validity object, so those two fields are non-null until a
 * setter or the all-arguments constructor replaces them.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class License implements ILicense {

    /**
     * Fixed serial version keeps serialized instances compatible while the field layout stays the
     * same.
     */
    private static final long serialVersionUID = 6584911681241626194L;

    /** Type of license key. */
    private LicenseType licenseType;

    /** Date of expiry. */
    private LocalDate expiryDate;

    /** Application id. */
    private String applicationId;

    /** User's license id. */
    private String licenseId;

    /** To whom licensed. */
    private String licensedTo;

    /** License target. */
    private LicenseTarget licenseTarget;

    /** Version limit. */
    private IVersionInfo versionLimit = new VersionInfo();

    /** Is valid? */
    private ILicenseValid licenseValid = new LicenseValid();

}
