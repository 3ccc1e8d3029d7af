/*
 * Holds the license server's reply as deserialized by LicenseRequestService, including expiry
 * date, license target and checksum.
 */
package msh.app.lib.license;

import java.time.LocalDate;

public record LicenseResponse(
        int version,
        String applicationId,
        String licenseId,
        String licensedTo,
        LicenseType licenseType,
        LocalDate expiryDate,
        String versionLimit,
        LicenseTarget licenseTarget,
        String checksum) {}
