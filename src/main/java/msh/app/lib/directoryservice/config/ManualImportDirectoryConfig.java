/*
 * Carries uploaded users and groups CSV content as raw bytes, tagged MANUAL_IMPORT.
 */
package msh.app.lib.directoryservice.config;

import lombok.Getter;

import msh.app.lib.directoryservice.DirectoryServiceType;

/**
 * Configuration for manual import directory service.
 */
@Getter
public class ManualImportDirectoryConfig extends DirectoryConfig {
	private static final long serialVersionUID = 1L;

	private final byte[] usersCsvBytes;
	private final byte[] groupsCsvBytes;

	public ManualImportDirectoryConfig(byte[] usersCsvBytes, byte[] groupsCsvBytes) {
		super(DirectoryServiceType.MANUAL_IMPORT);
		this.usersCsvBytes = usersCsvBytes;
		this.groupsCsvBytes = groupsCsvBytes;
	}

	/**
	 * Returns false, so no scheduled sync is offered; the data comes only from the bytes given to
	 * the constructor.
	 */
	@Override
	public boolean isScheduledSyncSupported() {
		return false;
	}
}
