/*
 * Converts between License, its file form LicenseDto, and LicenseResponse; only the
 * LicenseResponse path carries a checksum into the DTO.
 */
package msh.app.license.lib.dto;

import lombok.experimental.UtilityClass;

import msh.app.lib.license.LicenseResponse;
import msh.app.lib.license.LicenseTarget;
import msh.app.license.lib.License;
import msh.app.license.lib.LicenseValid;
import msh.lib.base.VersionInfo;

@UtilityClass
public class LicenseMapper {

    /**
     * The checksum is set to empty. The license target must be non-null, otherwise a
     * NullPointerException is thrown; it is rebuilt from its type and value.
     */
    public static LicenseDto toDto(License license) {
        return new LicenseDto(
                license.getLicenseType(),
                license.getExpiryDate(),
                license.getApplicationId(),
                license.getLicenseId(),
                license.getLicensedTo(),
                new LicenseTarget(
                        license.getLicenseTarget().licenseTargetType(),
                        license.getLicenseTarget().value()),
                new VersionInfo(license.getVersionLimit()),
                "");
    }

    /**
     * The target and version limit are passed on as the same references. Validity starts as a
     * default LicenseValid, which LicenseValidator overwrites.
     */
    public static License fromDto(LicenseDto dto) {
        return new License(
                dto.getLicenseType(),
                dto.getExpiryDate(),
                dto.getApplicationId(),
                dto.getLicenseId(),
                dto.getLicensedTo(),
                dto.getLicenseTarget(),
                dto.getVersionLimit(),
                new LicenseValid());
    }

    /**
     * Unlike toDto(License), this keeps the checksum from the response; the version limit is
     * wrapped in a new VersionInfo.
     */
    public static LicenseDto toDto(LicenseResponse licenseResponse) {
        return new LicenseDto(
                licenseResponse.licenseType(),
                licenseResponse.expiryDate(),
                licenseResponse.applicationId(),
                licenseResponse.licenseId(),
                licenseResponse.licensedTo(),
                licenseResponse.licenseTarget(),
                new VersionInfo(licenseResponse.versionLimit()),
                licenseResponse.checksum());
    }

}
