package msh.app.lib;

/**
 * Whether any one or all of a set of items must match.
 */
public enum AnyOrAllType {
	ALL,
	ANY;

	/**
	 * Case-insensitive inverse of toString; an unknown or null value gives dflt.
	 */
	public static AnyOrAllType fromString(String value, AnyOrAllType dflt) {
		for (AnyOrAllType type : values()) {
			if (type.name().equalsIgnoreCase(value)) {
				return type;
			}
		}
		return dflt;
	}
}
