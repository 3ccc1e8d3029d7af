/*
 * Immutable connection settings for an Active Directory source. The constructor fixes the type to
 * ACTIVE_DIRECTORY through the superclass, and Lombok generates a getter for each field.
 */
package msh.app.lib.directoryservice.config;

import lombok.Getter;

import msh.app.lib.directoryservice.DirectoryServiceType;

@Getter
public class ActiveDirectoryConfig extends DirectoryConfig {
	private static final long serialVersionUID = 1L;

	private final String host;
	private final int port;
	private final String username;
	private final String password;
	private final String baseDn;
	private final String userSearchBase;
	private final String groupSearchBase;
	private final boolean useSsl;

	public ActiveDirectoryConfig(String host, int port, String username, String password, String baseDn,
			String userSearchBase, String groupSearchBase, boolean useSsl) {
		super(DirectoryServiceType.ACTIVE_DIRECTORY);
		this.host = host;
		this.port = port;
		this.username = username;
		this.password = password;
		this.baseDn = baseDn;
		this.userSearchBase = userSearchBase;
		this.groupSearchBase = groupSearchBase;
		this.useSsl = useSsl;
	}

	/**
	 * Blank placeholder with every string empty, port 389 and SSL off.
	 */
	public static ActiveDirectoryConfig empty() {
		return new ActiveDirectoryConfig("", 389, "", "", "", "", "", false);
	}

	/**
	 * Returns true, so scheduled sync is offered for this source.
	 */
	@Override
	public boolean isScheduledSyncSupported() {
		return true;
	}
}
