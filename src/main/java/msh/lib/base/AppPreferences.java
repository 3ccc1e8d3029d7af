package msh.lib.base;

import java.util.Optional;
import java.util.prefs.Preferences;

import lombok.experimental.UtilityClass;

/**
 * Helper class for storing key–value pairs in {@link java.util.prefs.Preferences}.
 */
@UtilityClass
public class AppPreferences {

	/**
	 * The node is named after this class, so every caller in the same user account shares one
	 * preferences namespace.
	 */
	static final Preferences APP = Preferences.userRoot().node(AppPreferences.class.getName());

	/**
	 * Stores a value in preferences.
	 *
	 * @param key the key
	 * @param value the new value
	 */
	public static void setValue(String key, String value) {
		APP.put(key, value);
		flushQuietly();
	}

	/**
	 * Gets a value from preferences.
	 *
	 * @param key the key
	 * @return the value as an {@link Optional}
	 */
	public static Optional<String> getValue(String key) {
		// A missing key yields an empty Optional, never null.
		return Optional.ofNullable(APP.get(key, null));
	}

	/**
	 * A failed flush is ignored, so a value may stay only in memory until the backing store syncs.
	 */
	@SuppressWarnings("EmptyCatch")
	private static void flushQuietly() {
		try {
			APP.flush();
		} catch (Exception ignore) {
		}
	}

}
