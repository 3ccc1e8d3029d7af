/*
 * Declares the read-only data of a license: validity, type, expiry date, application, licensee,
 * license id, target and the highest version it allows, and makes it serializable.
 */
package msh.app.lib.license.iface;

import java.io.Serializable;
import java.time.LocalDate;

import msh.app.lib.license.LicenseTarget;
import msh.app.lib.license.LicenseType;
import msh.lib.base.iface.IVersionInfo;

public interface ILicense extends Serializable {

    ILicenseValid getLicenseValid();

    LicenseType getLicenseType();

    LocalDate getExpiryDate();

    String getApplicationId();

    String getLicensedTo();

    String getLicenseId();

    LicenseTarget getLicenseTarget();

    IVersionInfo getVersionLimit();

}
