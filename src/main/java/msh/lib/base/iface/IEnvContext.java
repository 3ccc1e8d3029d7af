/*
 * Declares the application environment: the current time in seconds, as a zoned date-time and as a
 * date; the application name, version and ID; paths for settings, license, diagnostic logs,
 * templates, the LDAP cache and user properties; and string get and put by sub-path.
 */
package msh.lib.base.iface;

import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZonedDateTime;

public interface IEnvContext {

	long getCurrentTimeInSeconds();

	ZonedDateTime getCurrentLocalDateTime();

	LocalDate getCurrentLocalDate();

	String getAppName();

	IVersionInfo getAppVersion();

	String getAppSettingsFileName();

	String getAppID();

	String getAppLicenseFileName();

	String getAppSettingsDirPath();

	String get(final String resourceSubPath);

	void put(String text, String fileSubPath);

	String getAppDiagnosticLogsDirPath();

	String getTemplatesDirPath();

	String getAppLdapCacheDirPath();

	Path getUsersPropertiesDirPath();
}
