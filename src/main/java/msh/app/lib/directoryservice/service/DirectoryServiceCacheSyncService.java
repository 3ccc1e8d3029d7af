/*
 * Keeps the attribute repositories in step with a directory. A service is built and loaded through
 * the factory, its connection result is checked, and then users, groups and domains are each
 * synced in turn. Each sync saves every loaded entry and deletes stored ids the directory no
 * longer returns. The service is closed in every case, including when the check throws.
 */
package msh.app.lib.directoryservice.service;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;

import msh.app.lib.directoryservice.DirectoryConnectionResult;
import msh.app.lib.directoryservice.config.DirectoryConfig;
import msh.app.lib.directoryservice.entities.Domain;
import msh.app.lib.directoryservice.entities.Group;
import msh.app.lib.directoryservice.entities.User;
import msh.app.lib.directoryservice.factory.DirectoryServiceFactory;
import msh.app.lib.userattributes.DomainAttributes;
import msh.app.lib.userattributes.GroupAttributes;
import msh.app.lib.userattributes.UserAttributes;
import msh.app.lib.userattributes.repository.DomainAttributesRepository;
import msh.app.lib.userattributes.repository.GroupAttributesRepository;
import msh.app.lib.userattributes.repository.UserAttributesRepository;

@AllArgsConstructor
public class DirectoryServiceCacheSyncService {

    private final UserAttributesRepository userAttributesRepository;
    private final GroupAttributesRepository groupAttributesRepository;
    private final DomainAttributesRepository domainAttributesRepository;

    /**
     * Loads all users, groups, domains for given {@link DirectoryConfig} and persists new or updated entries in corresponding repositories.
     * Outdated records that are no longer present in given configuration are removed from repositories.
     * When the service failed to load, nothing is changed and the failure is thrown.
     *
     * @param directoryConfig configuration that is used to load data
     */
    public void syncAndPersist(DirectoryConfig directoryConfig) {
        // The factory has already initialized the service, so its lists are populated or empty by
        // the time they are read here; empty lists after a failed load must not clear the cache.
        DirectoryService directoryService = DirectoryServiceFactory.createDirectoryService(directoryConfig);
        try {
        DirectoryConnectionResult connectionResult = directoryService.testConnection();
        // Throwing here happens before any repository call, so a failed or partial load leaves all
        // three caches untouched.
        if (!connectionResult.success()) {
            throw new IllegalStateException(connectionResult.message());
        }

        // Sync Users
        Set<String> existingUserIds = idsOf(userAttributesRepository.findAll().stream()
                .map(UserAttributes::id));

        List<User> newUsers = directoryService.getAllUsers();
        Set<String> newUserIds = idsOf(newUsers.stream().map(User::id));

        // Every loaded user is saved whether or not it changed. New ids are added, and existing
        // ids are presumably overwritten by the repository.
        userAttributesRepository.saveAll(newUsers.stream()
                .map(this::mapToUserAttributes)
                .toList());

        // Deleting after saving means that an id present both before and now is never removed.
        // With stored {a,b,c} and loaded {b,c,d}, b, c and d are saved and only a is deleted.
        userAttributesRepository.deleteAll(staleIds(existingUserIds, newUserIds));

        // Sync Groups
        Set<String> existingGroupIds = idsOf(groupAttributesRepository.findAll().stream()
                .map(GroupAttributes::id));

        List<Group> newGroups = directoryService.getAllGroups();
        Set<String> newGroupIds = idsOf(newGroups.stream().map(Group::id));

        groupAttributesRepository.saveAll(newGroups.stream()
                .map(this::mapToGroupAttributes)
                .toList());

        // Group member ids are stored as resolved by the service and are not checked against the
        // users saved above.
        groupAttributesRepository.deleteAll(staleIds(existingGroupIds, newGroupIds));

        // Sync Domains
        Set<String> existingDomainIds = idsOf(domainAttributesRepository.findAll().stream()
                .map(DomainAttributes::id));

        List<Domain> newDomains = directoryService.getAllDomains();
        Set<String> newDomainIds = idsOf(newDomains.stream().map(Domain::id));

        domainAttributesRepository.saveAll(newDomains.stream()
                .map(this::mapToDomainAttributes)
                .toList());

        // If an earlier repository call throws, the later sections are skipped, and the finally
        // block still closes the service.
        domainAttributesRepository.deleteAll(staleIds(existingDomainIds, newDomainIds));
        } finally {
            directoryService.close();
        }
    }

    /**
     * Collecting into a set merges duplicate ids, so a repeated id counts once when stale ids are
     * computed.
     */
    private Set<String> idsOf(Stream<String> stream) {
        return stream.collect(Collectors.toSet());
    }

    /**
     * Returns the ids that are in existingIds but not in newIds. An empty load therefore marks
     * every stored id as stale, which is why the connection check above must pass first.
     */
    private Set<String> staleIds(Set<String> existingIds, Set<String> newIds) {
        return existingIds.stream()
                .filter(id -> !newIds.contains(id))
                .collect(Collectors.toSet());
    }

    private DomainAttributes mapToDomainAttributes(Domain domain) {
        return new DomainAttributes(domain.id(), domain.name());
    }

    private GroupAttributes mapToGroupAttributes(Group group) {
        return new GroupAttributes(group.id(), group.email(), group.name(), group.memberIds());
    }

    /**
     * Copies each user field one to one. A new User field reaches the cache only if it is also
     * added here.
     */
    private UserAttributes mapToUserAttributes(User user) {
        return UserAttributes.builder()
                .id(user.id())
                .email(user.email())
                .firstName(user.firstName())
                .lastName(user.lastName())
                .displayName(user.displayName())
                .notes(user.notes())
                .phoneNumber(user.phoneNumber())
                .mobileNumber(user.mobileNumber())
                .streetAddress(user.streetAddress())
                .city(user.city())
                .postalCode(user.postalCode())
                .country(user.country())
                .jobTitle(user.jobTitle())
                .department(user.department())
                .company(user.company())
                .employeeId(user.employeeId())
                .middleInitial(user.middleInitial())
                .description(user.description())
                .homePhone(user.homePhone())
                .pager(user.pager())
                .faxNumber(user.faxNumber())
                .office(user.office())
                .state(user.state())
                .photo(user.photo())
                .build();
    }
}
