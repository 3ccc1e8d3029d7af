/*
 * Reads the cached user, group and domain attribute lists that the sync service stores in the
 * repositories.
 */
package msh.app.lib.directoryservice.service;

import msh.app.lib.userattributes.DomainAttributesList;
import msh.app.lib.userattributes.GroupAttributesList;
import msh.app.lib.userattributes.UsersAttributesList;

public interface DirectoryServiceCacheQueryService {
    
    UsersAttributesList getUsersAttributesList();
    
    GroupAttributesList getGroupAttributesList();
    
    DomainAttributesList getDomainAttributesList();
}
