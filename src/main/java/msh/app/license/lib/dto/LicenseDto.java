/*
 * Holds the license key as stored in the license file, including the checksum that License has no
 * field for; Lombok generates accessors, equals and hashCode.
 */
package msh.app.license.lib.dto;

import java.time.LocalDate;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Data;

import msh.app.lib.license.LicenseTarget;
import msh.app.lib.license.LicenseType;
import msh.lib.base.VersionInfo;

@Data
@AllArgsConstructor
public class LicenseDto {

    static final String TO_STRING = "{applicationId='%s',licenseId='%s',licensedTo='%s',licenseType='%s',expiryDate='%s',versionLimit='%s',licenseTarget='%s'}";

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
    private VersionInfo versionLimit;

    /** Checksum. */
    private String checksum;

    /**
     * The no-arg constructor lets Jackson instantiate the class before it sets the fields while
     * reading the file.
     */
    public LicenseDto() {
    }

    @Override
    public String toString() {
        // The checksum is left out of the text; a null expiry prints as an empty string and a null
        // version limit prints as 1.0.
        return TO_STRING.formatted(
                this.applicationId, this.licenseId, this.licensedTo,
                this.licenseType, Optional.ofNullable(this.expiryDate)
                        .map(LocalDate::toString).orElse(""),
                Optional.ofNullable(this.versionLimit).map(
                        vl -> vl.toString(2)).orElse("1.0"),
                this.licenseTarget);
    }

}
