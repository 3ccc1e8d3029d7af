/*
 * Rejects an expired license, but only for the FULL_EXPIRATION and TRIAL types; every other listed
 * type returns null at once. The current date comes from the environment context rather than the
 * system clock.
 */
package msh.app.license.lib.validators;

import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import lombok.RequiredArgsConstructor;

import msh.app.lib.license.LicenseType;
import msh.app.lib.license.iface.ILicenseValid;
import msh.app.license.lib.LicenseValid;
import msh.app.license.lib.dto.LicenseDto;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IEnvContext;

@RequiredArgsConstructor
public class ExpiryDateValidator implements Supplier<ILicenseValid> {

    static List<LicenseType> LICENSE_TYPES_TO_CHECK = List.of(
            LicenseType.FULL_EXPIRATION,
            LicenseType.TRIAL
    );

    private final IContext context;
    private final LicenseDto licenseDto;

    @Override
    public ILicenseValid get() {

        // Check this type of license only
        if (!LICENSE_TYPES_TO_CHECK.contains(licenseDto.getLicenseType())) {
            return null;
        }

        IEnvContext env = Optional
                .ofNullable(context.get(IEnvContext.class))
                .map(IEnvContext.class::cast)
                .orElseThrow();

        // The expiry date itself is still valid: if the license expires on day D, the check passes
        // on day D and fails from day D+1.
        boolean valid = !env.getCurrentLocalDate().isAfter(licenseDto.getExpiryDate());

        return valid
                ? null
                : new LicenseValid(false, "License expired");
    }

}
