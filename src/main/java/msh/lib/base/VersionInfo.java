/*
 * Holds an immutable three-part version. It is built from numbers, from another version or from
 * dotted text. Ordering compares the parts from major to patch, and equality follows that
 * ordering.
 */
package msh.lib.base;

import java.io.Serial;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import msh.lib.base.iface.IVersionInfo;

/**
 * Version made of major, minor and patch numbers; written and read as "major.minor.patch".
 */
public class VersionInfo implements IVersionInfo {

	@Serial
	private static final long serialVersionUID = -3318265052187344706L;

	private final int major;
	private final int minor;
	private final int patch;

	/**
	 * Version 0.0.0.
	 */
	public VersionInfo() {
		this(0, 0, 0);
	}

	public VersionInfo(int major, int minor, int patch) {
		this.major = major;
		this.minor = minor;
		this.patch = patch;
	}

	public VersionInfo(IVersionInfo oth) {
		this(oth.getMajor(), oth.getMinor(), oth.getPatch());
	}

	/**
	 * Parses "4", "4.0" or "4.0.0"; missing or empty parts are 0.
	 */
	@JsonCreator
	public VersionInfo(String version) {
		int[] parts = new int[3];
		if (version != null) {
			// The whole string is trimmed and split on dots. Parts after the third are ignored,
			// and trailing empty parts are dropped by split. For example, "4..2" gives 4.0.2 and
			// "4." gives 4.0.0.
			String[] items = version.trim().split("\\.");
			for (int i = 0; i < Math.min(items.length, parts.length); i++) {
				// A non-numeric part such as "4.x" throws NumberFormatException from
				// Integer.parseInt.
				parts[i] = items[i].isBlank() ? 0 : Integer.parseInt(items[i].trim());
			}
		}
		this.major = parts[0];
		this.minor = parts[1];
		this.patch = parts[2];
	}

	/**
	 * The version segment of the online documentation's addresses, e.g. "3.x".
	 */
	public static String docsVersion(IVersionInfo version) {
		// Only the major number is used, so 3.1.4 gives "3.x".
		return version.getMajor() + ".x";
	}

	@Override
	public int getMajor() {
		return major;
	}

	@Override
	public int getMinor() {
		return minor;
	}

	@Override
	public int getPatch() {
		return patch;
	}

	@Override
	public String toString(int parts) {
		int[] values = {major, minor, patch};
		StringBuilder sb = new StringBuilder();
		// The count is clamped to between 1 and 3 parts. For 3.1.4, a count of 0 gives "3" and a
		// count of 5 gives "3.1.4".
		for (int i = 0; i < Math.clamp(parts, 1, values.length); i++) {
			if (i > 0) {
				sb.append('.');
			}
			sb.append(values[i]);
		}
		return sb.toString();
	}

	@JsonValue
	@Override
	public String toString() {
		return toString(3);
	}

	@Override
	public int compareTo(IVersionInfo oth) {
		int result = Integer.compare(major, oth.getMajor());
		if (result == 0) {
			result = Integer.compare(minor, oth.getMinor());
		}
		if (result == 0) {
			result = Integer.compare(patch, oth.getPatch());
		}
		// The signum limits the result to -1, 0 or 1.
		return Integer.signum(result);
	}

	@Override
	public boolean equals(Object obj) {
		// Any IVersionInfo with the same three parts is equal, whatever its class.
		return obj instanceof IVersionInfo oth && compareTo(oth) == 0;
	}

	@Override
	public int hashCode() {
		// The hash is built from the same three fields that compareTo uses, so equal VersionInfo
		// instances hash alike.
		return (major * 31 + minor) * 31 + patch;
	}
}
