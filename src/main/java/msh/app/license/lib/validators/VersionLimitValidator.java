/*
 * Enforces the license's version cap against the running application version read from the
 * environment context. It returns null when the version is allowed and a failed LicenseValid
 * otherwise.
 */
package msh.app.license.lib.validators;

import java.util.Optional;
import java.util.function.Supplier;

import lombok.RequiredArgsConstructor;

import msh.app.lib.license.iface.ILicenseValid;
import msh.app.license.lib.LicenseValid;
import msh.app.license.lib.dto.LicenseDto;
import msh.lib.base.VersionInfo;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IEnvContext;

@RequiredArgsConstructor
public class VersionLimitValidator implements Supplier<ILicenseValid> {

    private final IContext context;
    private final LicenseDto licenseDto;

    @Override
    public ILicenseValid get() {

        IEnvContext env = Optional
                .ofNullable(context.get(IEnvContext.class))
                .map(IEnvContext.class::cast)
                .orElseThrow();

        VersionInfo currentVersion = new VersionInfo(env.getAppVersion());
        VersionInfo versionLimit = licenseDto.getVersionLimit();

        // if VersionLimit == 0, then assume infinity version

        boolean invalid = versionLimit.getMajor() != 0 && currentVersion.compareTo(versionLimit) != -1;

        // A limit whose major part is zero disables the cap. Otherwise the limit is exclusive:
        // only a compareTo result of exactly -1 passes, so a current version equal to the limit
        // (result 0), or above it, fails.
        return invalid
                ? new LicenseValid(false, "Version limit does not match")
                : null;

    }

}
