/*
 * Checks, ignoring case, that the application id carried by the license matches the running
 * application's id from the environment context. It returns null on a match and a failed
 * LicenseValid with a message otherwise; every validator here uses this convention, where null
 * means the check passed.
 */
package msh.app.license.lib.validators;

import java.util.Optional;
import java.util.function.Supplier;

import lombok.RequiredArgsConstructor;

import msh.app.lib.license.iface.ILicenseValid;
import msh.app.license.lib.LicenseValid;
import msh.app.license.lib.dto.LicenseDto;
import msh.lib.base.helpers.StringHelper;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IEnvContext;

@RequiredArgsConstructor
public class ApplicationIdValidator implements Supplier<ILicenseValid> {

    private final IContext context;
    private final LicenseDto licenseDto;

    @Override
    public ILicenseValid get() {

        // Throws NoSuchElementException when the context holds no IEnvContext.
        IEnvContext env = Optional
                .ofNullable(context.get(IEnvContext.class))
                .map(IEnvContext.class::cast)
                .orElseThrow();

        boolean applicationIdValid = StringHelper.equalsIgnoreCase(licenseDto.getApplicationId(), env.getAppID());

        return applicationIdValid
                ? null
                : new LicenseValid(false, "Application does not match");

    }

}
