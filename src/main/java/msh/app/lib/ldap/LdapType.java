/*
 * Names the supported directory kinds and maps each to and from a lowercase text key.
 */
package msh.app.lib.ldap;

public enum LdapType {
	NONE,
	ACTIVE_DIRECTORY,
	ZIMBRA;

	@Override
	public String toString() {
		switch (this) {
		case ACTIVE_DIRECTORY:
			return "activedirectory";
		case NONE:
			return "none";
		case ZIMBRA:
			return "zimbra";
		default:
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Matching is exact and case-sensitive, so null or "Zimbra" returns def.
	 */
	public static LdapType fromString(String input, LdapType def) {
		if("none".equals((input))) {
			return NONE;
		}

		if("zimbra".equals((input))) {
			return ZIMBRA;
		}

		if("activedirectory".equals((input))) {
			return ACTIVE_DIRECTORY;
		}

		return def;
	}
}
