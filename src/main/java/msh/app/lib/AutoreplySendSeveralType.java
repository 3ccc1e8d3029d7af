package msh.app.lib;

/**
 * Whether one autoreply goes out per matched recipient, or a single one from one address.
 */
public enum AutoreplySendSeveralType {
	SEND_SEVERAL,
	SEND_ONE;

	/**
	 * Reads name(); an unknown or null value gives SEND_SEVERAL.
	 */
	public static AutoreplySendSeveralType fromString(String value) {
		return SEND_ONE.name().equalsIgnoreCase(value) ? SEND_ONE : SEND_SEVERAL;
	}
}
