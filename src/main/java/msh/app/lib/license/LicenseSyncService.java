/*
 * Builds license requests from the current license and usage counts and sends each through a new
 * LicenseRequestService. The application id and version come from the context's UI environment,
 * while static helpers decide renewability and turn domain lists and list sizes into request
 * fields.
 */
package msh.app.lib.license;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import msh.app.lib.license.iface.ILicense;
import msh.app.lib.userattributes.DomainAttributes;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IUIEnvContext;

public class LicenseSyncService {

    private static final int REQUEST_VERSION = 1;

    private static final String UNKNOWN_TYPE = "unknown";

    private static final String NOBODY = "(none)";

    private final IContext context;

    public LicenseSyncService(IContext context) {
        this.context = context;
    }

    public LicenseResponse request(ILicense license, String licenseId, Integer numberOfUsers,
            Integer numberOfGroups, String domains, Integer numberOfServers) {
        return new LicenseRequestService(context).get(requestFor(license, licenseId, numberOfUsers,
                numberOfGroups, domains, numberOfServers));
    }

    LicenseRequest requestFor(ILicense license, String licenseId, Integer numberOfUsers,
            Integer numberOfGroups, String domains, Integer numberOfServers) {
        IUIEnvContext env = context.getAs(IUIEnvContext.class);
        // A null license yields the type unknown and the licensee (none), so a request can be
        // built before any license exists.
        return new LicenseRequest(REQUEST_VERSION, env.getAppID(), licenseId,
                env.getAppVersion().toString(3),
                Optional.ofNullable(license).map(ILicense::getLicenseType)
                        .map(Enum::toString).orElse(UNKNOWN_TYPE),
                Optional.ofNullable(license).map(ILicense::getLicensedTo).orElse(NOBODY),
                numberOfUsers, numberOfGroups, domains, numberOfServers);
    }

    public static boolean isRenewable(ILicense license) {
        // Only a non-null license whose type is not DEMO counts as renewable, so FULL,
        // FULL_EXPIRATION and TRIAL pass.
        return Objects.nonNull(license) && license.getLicenseType() != LicenseType.DEMO;
    }

    public static String domainsOf(List<DomainAttributes> domains) {
        // Joins non-blank domain names with a comma and a space; for example names a, blank, b
        // give "a, b", while a null list or only null or blank names give an empty string.
        return Optional.ofNullable(domains).map(list -> list.stream().map(DomainAttributes::name)
                .filter(name -> Objects.nonNull(name) && !name.isBlank())
                .reduce((one, other) -> one + ", " + other)
                .orElse("")).orElse("");
    }

    public static Integer sizeOf(List<?> list) {
        // Returns null rather than zero for a null list, so callers can tell a missing list from
        // an empty one.
        return Optional.ofNullable(list).map(List::size).orElse(null);
    }
}
