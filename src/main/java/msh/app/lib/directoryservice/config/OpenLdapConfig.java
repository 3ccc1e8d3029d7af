/*
 * Immutable connection settings for an OpenLDAP source, which binds with a distinguished name and
 * password rather than a username. The type is fixed to OPEN_LDAP.
 */
package msh.app.lib.directoryservice.config;

import lombok.Getter;

import msh.app.lib.directoryservice.DirectoryServiceType;

@Getter
public class OpenLdapConfig extends DirectoryConfig {
	private static final long serialVersionUID = 1L;

	private final String host;
	private final int port;
	private final String bindDn;
	private final String password;
	private final String baseDn;
	private final String userSearchBase;
	private final String groupSearchBase;
	private final boolean useSsl;

	public OpenLdapConfig(String host, int port, String bindDn, String password, String baseDn, String userSearchBase, String groupSearchBase,
			boolean useSsl) {
		super(DirectoryServiceType.OPEN_LDAP);
		this.host = host;
		this.port = port;
		this.bindDn = bindDn;
		this.password = password;
		this.baseDn = baseDn;
		this.userSearchBase = userSearchBase;
		this.groupSearchBase = groupSearchBase;
		this.useSsl = useSsl;
	}

	/**
	 * Blank placeholder with every string empty, port 389 and SSL off, the same defaults as the
	 * Active Directory form.
	 */
	public static OpenLdapConfig empty() {
		return new OpenLdapConfig("", 389, "", "", "", "", "", false);
	}

	/**
	 * Returns true, so scheduled sync is offered.
	 */
	@Override
	public boolean isScheduledSyncSupported() {
		return true;
	}
}
