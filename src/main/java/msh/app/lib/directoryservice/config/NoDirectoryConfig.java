package msh.app.lib.directoryservice.config;

import msh.app.lib.directoryservice.DirectoryServiceType;

/**
 * Default/empty configuration for no active directory service.
 * Used when directory integration is disabled.
 */
public class NoDirectoryConfig extends DirectoryConfig {
    private static final long serialVersionUID = 1L;

    public NoDirectoryConfig() {
        super(DirectoryServiceType.NONE);
    }

    @Override
    public boolean isScheduledSyncSupported() {
        return false;
    }
}
