package msh.app.lib;

/**
 * Where the autoreply's sender address comes from: the recipient the rule matched, or a fixed
 * address.
 */
public enum AutoreplySenderIsFromType {
	SENDER_IS_MESSAGE_RECIPIENT,
	SENDER_IS_FIXED;

	/**
	 * Reads name(); an unknown or null value gives SENDER_IS_MESSAGE_RECIPIENT.
	 */
	public static AutoreplySenderIsFromType fromString(String value) {
		return SENDER_IS_FIXED.name().equalsIgnoreCase(value) ? SENDER_IS_FIXED : SENDER_IS_MESSAGE_RECIPIENT;
	}
}
