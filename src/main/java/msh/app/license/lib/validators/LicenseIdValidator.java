/*
 * Compares, ignoring case, the id stored in the license with the id supplied at construction; DEMO
 * licenses skip the comparison. It returns null when valid and a failed LicenseValid otherwise.
 */
package msh.app.license.lib.validators;

import java.util.function.Supplier;

import lombok.RequiredArgsConstructor;

import msh.app.lib.license.iface.ILicenseValid;
import msh.app.license.lib.LicenseValid;
import msh.app.license.lib.dto.LicenseDto;
import msh.lib.base.helpers.StringHelper;

@RequiredArgsConstructor
public class LicenseIdValidator implements Supplier<ILicenseValid> {

    private final String licenseId;
    private final LicenseDto licenseDto;

    @Override
    public ILicenseValid get() {

        boolean valid = switch (licenseDto.getLicenseType()) {
            case DEMO -> true;
            // Every license type other than DEMO, including any added later, falls into this
            // comparison.
            default -> StringHelper.equalsIgnoreCase(licenseDto.getLicenseId(), licenseId);
        };

        return valid
                ? null
                : new LicenseValid(false, "License id does not match");

    }

}
