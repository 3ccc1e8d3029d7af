package msh.lib.base;

/**
 * Unit of a time interval.
 */
public enum IntervalUnitType {
	SECOND,
	MINUTE,
	HOUR,
	DAY,
	WEEK,
	MONTH;

	/**
	 * Case-insensitive; null or an unknown name gives null.
	 */
	public static IntervalUnitType fromString(String value) {
		for (IntervalUnitType type : values()) {
			if (type.name().equalsIgnoreCase(value)) {
				return type;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return name().toLowerCase();
	}
}
