/*
 * Builds the directory service that matches a config's type and initializes it before returning
 * it. Each type constant maps to one implementation. The config is cast to that implementation's
 * own config class, so the object's runtime class must agree with the type it reports, or the cast
 * throws ClassCastException.
 */
package msh.app.lib.directoryservice.factory;

import lombok.experimental.UtilityClass;

import msh.app.lib.directoryservice.config.ActiveDirectoryConfig;
import msh.app.lib.directoryservice.config.DirectoryConfig;
import msh.app.lib.directoryservice.config.ManualImportDirectoryConfig;
import msh.app.lib.directoryservice.config.NoDirectoryConfig;
import msh.app.lib.directoryservice.config.OpenLdapConfig;
import msh.app.lib.directoryservice.service.ActiveDirectoryService;
import msh.app.lib.directoryservice.service.DirectoryService;
import msh.app.lib.directoryservice.service.ManualImportDirectoryService;
import msh.app.lib.directoryservice.service.NoDirectoryService;
import msh.app.lib.directoryservice.service.OpenLdapService;

@UtilityClass
public class DirectoryServiceFactory {

    public static DirectoryService createDirectoryService(DirectoryConfig directoryConfig) {
        DirectoryService directoryService =
                switch (directoryConfig.getType()) {
                    case NONE -> new NoDirectoryService((NoDirectoryConfig) directoryConfig);
                    case MANUAL_IMPORT ->
                            new ManualImportDirectoryService((ManualImportDirectoryConfig) directoryConfig);
                    case ACTIVE_DIRECTORY -> new ActiveDirectoryService((ActiveDirectoryConfig) directoryConfig);
                    case OPEN_LDAP -> new OpenLdapService((OpenLdapConfig) directoryConfig);
                };
        // Initializing here means callers always receive a loaded service whose connection result
        // is already set, so they can call testConnection and the getters right away.
        directoryService.initialize();
        return directoryService;
    }
}
