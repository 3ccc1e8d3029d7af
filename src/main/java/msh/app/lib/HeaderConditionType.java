/*
 * Lists four header-condition kinds and converts them to and from their camel-case names, which
 * match the constant names exactly.
 */
package msh.app.lib;

import msh.lib.base.helpers.StringHelper;

public enum HeaderConditionType {
	present,
	notPresent,
	withValue,
	withoutValue;

	private static final String PRESENT = "present";
	private static final String NOTPRESENT = "notPresent";
	private static final String WITHVALUE = "withValue";
	private static final String WITHOUTVALUE = "withoutValue";

	/**
	 * Comparison ignores case, so "NOTPRESENT" gives notPresent; any unmatched text falls back to
	 * present instead of failing.
	 */
	public static HeaderConditionType fromString(String val) {
		if (StringHelper.equalsIgnoreCase(val, PRESENT)) {
			return present;
		}
		if (StringHelper.equalsIgnoreCase(val, NOTPRESENT)) {
			return HeaderConditionType.notPresent;
		}
		if (StringHelper.equalsIgnoreCase(val, WITHVALUE)) {
			return HeaderConditionType.withValue;
		}
		if (StringHelper.equalsIgnoreCase(val, WITHOUTVALUE)) {
			return HeaderConditionType.withoutValue;
		}

		return present;
	}

	@Override
	public String toString() {

		return switch (this) {
			case present -> PRESENT;
			case notPresent -> NOTPRESENT;
			case withValue -> WITHVALUE;
			case withoutValue -> WITHOUTVALUE;

			// Never reached for the four constants, since each has its own case; it would return
			// the enum's own name.
			default -> super.toString();
		};
	}

}
