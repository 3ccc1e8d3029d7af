/*
 * Verifies the license's digital signature through LicenseChecksumService and lets DEMO licenses
 * pass whatever the result. It returns null for a pass and a failed LicenseValid otherwise.
 */
package msh.app.license.lib.validators;

import java.util.Optional;
import java.util.function.Supplier;

import lombok.RequiredArgsConstructor;

import msh.app.lib.license.LicenseType;
import msh.app.lib.license.iface.ILicenseValid;
import msh.app.license.lib.LicenseChecksumService;
import msh.app.license.lib.LicenseValid;
import msh.app.license.lib.dto.LicenseDto;

@RequiredArgsConstructor
public class ChecksumValidator implements Supplier<ILicenseValid> {

    private final LicenseDto licenseDto;
    private final LicenseChecksumService licenseChecksumService;

    @Override
    public ILicenseValid get() {

        // A null license type is treated as not DEMO, so it must pass the signature check.
        var isDemo = Optional
                .ofNullable(licenseDto.getLicenseType())
                .filter(licenseType -> licenseType.equals(LicenseType.DEMO))
                .isPresent();

        // The checksum is computed even for DEMO licenses, so any exception the service throws
        // still surfaces.
        var checksumValid = licenseChecksumService.validateChecksum(licenseDto);

        var isValid = checksumValid || isDemo;

        return isValid
                ? null
                : new LicenseValid(false, "Digital signature check failed.");

    }

}
