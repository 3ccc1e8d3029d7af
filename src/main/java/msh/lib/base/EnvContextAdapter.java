/*
 * Supplies the current time from the system clock and default time zone and keeps string
 * definitions in a map. It returns null for every application name, version, file and directory
 * query.
 */
package msh.lib.base;

import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.Map;

import msh.lib.base.iface.IEnvContext;
import msh.lib.base.iface.IVersionInfo;

/**
 * Default adapter for the environment context.
 */
public class EnvContextAdapter implements IEnvContext {

	private final Map<String, String> definitions = new HashMap<>();

	@Override
	public long getCurrentTimeInSeconds() {
		// Gives seconds since the Unix epoch; the zone does not change the result, since it names
		// the same instant.
		return getCurrentLocalDateTime().toEpochSecond();
	}

	@Override
	public ZonedDateTime getCurrentLocalDateTime() {
		return ZonedDateTime.now();
	}

	@Override
	public LocalDate getCurrentLocalDate() {
		// Uses the default time zone, so near midnight the date can differ from the date in
		// another zone.
		return LocalDate.now();
	}

	@Override
	public String getAppName() {
		return null;
	}

	@Override
	public IVersionInfo getAppVersion() {
		return null;
	}

	@Override
	public String getAppSettingsFileName() {
		return null;
	}

	@Override
	public String getAppID() {
		return null;
	}

	@Override
	public String getAppLicenseFileName() {
		return null;
	}

	@Override
	public String get(String key) {
		// A missing key and a key stored with a null value both give null.
		if (this.definitions.containsKey(key)) {
			return this.definitions.get(key);
		}
		return null;
	}

	@Override
	public void put(String key, String value) {
		// An existing key is overwritten.
		this.definitions.put(key, value);
	}

	@Override
	public String getAppSettingsDirPath() {
		return null;
	}

	@Override
	public String getAppDiagnosticLogsDirPath() {
		return null;
	}

	@Override
	public String getTemplatesDirPath() {
		return null;
	}

	@Override
	public String getAppLdapCacheDirPath() {
		return null;
	}

	@Override
	public Path getUsersPropertiesDirPath() {
		return null;
	}

}
