/*
 * Defines the contract of a directory source. initialize loads data and sets the connection
 * result. The getters and testConnection then report that state, and close releases it.
 */
package msh.app.lib.directoryservice.service;

import java.util.List;

import msh.app.lib.directoryservice.DirectoryConnectionResult;
import msh.app.lib.directoryservice.entities.Alias;
import msh.app.lib.directoryservice.entities.Domain;
import msh.app.lib.directoryservice.entities.Group;
import msh.app.lib.directoryservice.entities.User;

public interface DirectoryService {
    void initialize();
    
    List<User> getAllUsers();
    
    List<Group> getAllGroups();
    
    List<Domain> getAllDomains();
    
    List<Alias> getAliasesForEmail(String email);
    
    DirectoryConnectionResult testConnection();
    
    void close();
}
