/*
 * Lists license kinds; LicenseSyncService treats every kind except DEMO as renewable.
 */
package msh.app.lib.license;

public enum LicenseType {
    FULL_EXPIRATION, FULL, TRIAL, DEMO
}
