/*
 * Carries the fields that LicenseRequestService serializes to JSON as the body of its POST to the
 * license server.
 */
package msh.app.lib.license;

public record LicenseRequest(
        int requestVersion,
        String applicationId,
        String licenseId,
        String applicationVersion,
        String licenseType,
        String licensedTo,
        Integer numberOfUsers,
        Integer numberOfGroups,
        String domains,
        Integer numberOfServers) {}
