/*
 * Carries a nullable count of servers for license statistics.
 */
package msh.app.lib.license;

public record LicenseStats(
        Integer numberOfServers) {}
