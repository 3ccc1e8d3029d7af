/*
 * Declares what a server module exposes to the admin over RMI: version, loading and saving
 * settings, licence, directory attribute lists, event logs and a directory connection test. Every
 * method declares RemoteException, as java.rmi requires of remote methods, so each caller must
 * handle transport failure.
 */
package msh.app.lib.settings;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

import msh.app.lib.MessageDump;
import msh.app.lib.directoryservice.DirectoryConnectionResult;
import msh.app.lib.directoryservice.config.DirectoryConfig;
import msh.app.lib.license.iface.ILicense;
import msh.app.lib.userattributes.DomainAttributesList;
import msh.app.lib.userattributes.GroupAttributesList;
import msh.app.lib.userattributes.UsersAttributesList;
import msh.lib.base.iface.IUserCredentials;
import msh.lib.base.iface.IVersionInfo;

/**
 * What a server module offers the admin over RMI. Calls that take credentials are checked against
 * the server's access control users.
 */
public interface IServerSettingsRemote extends Remote {

    IVersionInfo getVersion() throws RemoteException;

    /**
     * Returns only the base settings type; callers that need the rule sets must use the
     * IPostfixMilterSettings subtype.
     */
    IServerSettings getServerSettings(IUserCredentials credentials, String licenseId) throws RemoteException;

    void saveServerSettings(IUserCredentials credentials, IServerSettings settings) throws RemoteException;

    ILicense getLicense() throws RemoteException;

    String getLicenseId() throws RemoteException;

    /**
     * Takes the raw key as bytes, either a key file or JSON, and returns the licence that results.
     */
    ILicense writeLicenseKey(IUserCredentials credentials, byte[] keyFileOrJson) throws RemoteException;

    UsersAttributesList getUsersAttributesList() throws RemoteException;

    GroupAttributesList getGroupsAttributesList() throws RemoteException;

    DomainAttributesList getDomainsAttributesList() throws RemoteException;

    /**
     * Returns nothing; the updated lists are read afterwards through the attribute getters above.
     */
    void triggerUsersAttributesUpdate(IUserCredentials credentials) throws RemoteException;

    /**
     * @param filter null for all events, or a "*text*" pattern
     */
    List<String> getMessageEvents(IUserCredentials credentials, String filter) throws RemoteException;

    String getMessageEvent(IUserCredentials credentials, String id) throws RemoteException;

    /**
     * The body is chosen by the MessageDump type as well as by the event id.
     */
    String getMessageBodyEvent(IUserCredentials credentials, MessageDump.Type type, String id) throws RemoteException;

    /**
     * Takes a file name rather than a filter pattern, as getGeneralEvents does too.
     */
    List<String> getSettingsEvents(IUserCredentials credentials, String filename) throws RemoteException;

    List<String> getGeneralEvents(IUserCredentials credentials, String filename) throws RemoteException;

    /**
     * Tests the configuration passed in, which need not be the saved one, and reports the outcome
     * as a DirectoryConnectionResult.
     */
    DirectoryConnectionResult testDirectoryConnection(IUserCredentials credentials, DirectoryConfig config) throws RemoteException;
}
