/*
 * Connection security choices for the directory; the service maps SSL and TLS to different
 * connection setups.
 */
package msh.app.lib.ldap;

import msh.lib.base.helpers.StringHelper;

public enum LdapProtocolType {
	LDAP,
	SSL,
	TLS;

	/**
	 * Matches SSL or TLS ignoring case; any other text yields LDAP.
	 */
	public static LdapProtocolType fromString(String val) {
		if (StringHelper.equalsIgnoreCase(val, "SSL")) {
			return SSL;
		}
		if (StringHelper.equalsIgnoreCase(val, "TLS")) {
			return TLS;	
		}
		return LDAP;
	}

	@Override
	public String toString() {
		return switch (this) {
		case LDAP ->	"LDAP";
		case SSL ->	"SSL";
		case TLS ->	"TLS";
		};
	}
}
