/*
 * Acts as a directory with no entries: every lookup returns an empty immutable list, initialize
 * and close do nothing, and testConnection reports success.
 */
package msh.app.lib.directoryservice.service;

import java.util.List;

import lombok.AllArgsConstructor;

import msh.app.lib.directoryservice.DirectoryConnectionResult;
import msh.app.lib.directoryservice.config.NoDirectoryConfig;
import msh.app.lib.directoryservice.entities.Alias;
import msh.app.lib.directoryservice.entities.Domain;
import msh.app.lib.directoryservice.entities.Group;
import msh.app.lib.directoryservice.entities.User;

@AllArgsConstructor
public class NoDirectoryService implements DirectoryService {

    private final NoDirectoryConfig directoryServiceConfig;

    @Override
    public void initialize() {
        // No initialization needed for NoDirectoryService
    }

    @Override
    public List<User> getAllUsers() {
        // Returns an empty immutable list, so callers always see zero users.
        return List.of();
    }

    @Override
    public List<Group> getAllGroups() {
        return List.of();
    }

    @Override
    public List<Domain> getAllDomains() {
        return List.of();
    }

    @Override
    public List<Alias> getAliasesForEmail(String email) {
        return List.of();
    }

    @Override
    public DirectoryConnectionResult testConnection() {
        // Reports success with an empty message, so choosing this service never fails a connection
        // check.
        return DirectoryConnectionResult.success("");
    }

    @Override
    public void close() {
        // No resources to close for NoDirectoryService
    }
}
