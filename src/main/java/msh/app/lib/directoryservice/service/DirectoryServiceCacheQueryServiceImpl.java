/*
 * Answers cache queries straight from the attribute repositories, without contacting any
 * directory. Each getter returns its repository's findAll result unchanged, so the data is
 * whatever DirectoryServiceCacheSyncService last saved.
 */
package msh.app.lib.directoryservice.service;

import lombok.AllArgsConstructor;

import msh.app.lib.userattributes.DomainAttributesList;
import msh.app.lib.userattributes.GroupAttributesList;
import msh.app.lib.userattributes.UsersAttributesList;
import msh.app.lib.userattributes.repository.DomainAttributesRepository;
import msh.app.lib.userattributes.repository.GroupAttributesRepository;
import msh.app.lib.userattributes.repository.UserAttributesRepository;

@AllArgsConstructor
public class DirectoryServiceCacheQueryServiceImpl implements DirectoryServiceCacheQueryService {

    private final UserAttributesRepository userAttributesRepository;
    private final GroupAttributesRepository groupAttributesRepository;
    private final DomainAttributesRepository domainAttributesRepository;
    
    /**
     * Returns the list as the repository provides it, with no copying, filtering or ordering added
     * here.
     */
    @Override
    public UsersAttributesList getUsersAttributesList() {
        return userAttributesRepository.findAll();
    }

    @Override
    public GroupAttributesList getGroupAttributesList() {
        return groupAttributesRepository.findAll();
    }

    @Override
    public DomainAttributesList getDomainAttributesList() {
        return domainAttributesRepository.findAll();
    }
}
