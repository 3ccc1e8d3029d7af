package msh.lib.base;

import msh.lib.base.helpers.StringHelper;

/**
 * Item search type.
 */
public enum SearchPatternType {
	/**
	 * Exact value match.
	 */
	EXACT,
	/**
	 * Wildcard match.
	 */
	WILDCARDS,
	/**
	 * Regex match.
	 */
	REGEX;

	/**
	 * Parse value from string.
	 *
	 * @param attribute the value string.
	 * @return parsed from string
	 */
	public static SearchPatternType fromString(String attribute) {
		// The comparison ignores case. Any unrecognised or null input falls back to EXACT.
		if (StringHelper.equalsIgnoreCase(attribute, "regex")) {
			return SearchPatternType.REGEX;
		}
		if (StringHelper.equalsIgnoreCase(attribute, "wildcards")) {
			return SearchPatternType.WILDCARDS;
		}
		return SearchPatternType.EXACT;
	}

	/**
	 * Converts {@link SearchPatternType} to string representation.
	 */
	@Override
	public String toString() {
		// These lowercase names round-trip through fromString.
		return switch (this) {
			case REGEX -> "regex";
			case WILDCARDS -> "wildcards";
			default -> "exact";
		};
	}

	/**
	 * Converts {@link SearchPatternType} to displayable string representation.
	 */
	public String toStringDisplayable() {
		return switch (this) {
			case REGEX -> "Regular expression";
			case WILDCARDS -> "Wildcards";
			default -> "Exact match";
		};
	}
}
