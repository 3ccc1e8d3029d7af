package msh.app.lib;

/**
 * How a measured value is compared with the value a rule sets; written to XML with toString and
 * read back with fromString.
 */
public enum ComparisonType {
	EQ("equal to"),
	NE("not equal to"),
	GE("greater than or equal to"),
	GT("greater than"),
	LE("less than or equal to"),
	LT("less than");

	private final String fullText;

	ComparisonType(String fullText) {
		this.fullText = fullText;
	}

	/**
	 * Case-insensitive; an unknown or null value gives EQ.
	 */
	public static ComparisonType fromString(String value) {
		for (ComparisonType type : values()) {
			if (type.name().equalsIgnoreCase(value)) {
				return type;
			}
		}
		return EQ;
	}

	/**
	 * The words shown in the trace and the combo boxes, e.g. "greater than".
	 */
	public String toStringFull() {
		return fullText;
	}
}
