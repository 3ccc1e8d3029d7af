/*
 * Describes mutable, serializable and cloneable connection settings for an LDAP directory: server,
 * port, protocol type, base and admin DNs, password, attribute schema and anonymous mode.
 */
package msh.app.lib.ldap.iface;

import java.io.Serializable;

import msh.app.lib.ldap.LdapProtocolType;
import msh.app.lib.ldap.LdapType;
import msh.app.lib.ldap.scheme.LdapSchema;
import msh.lib.base.iface.ICloneable;

public interface ILdapSettings extends Serializable, ICloneable<ILdapSettings> {
    LdapType getType();

    void setType(LdapType type);

    String getServerName();

    void setServerName(String serverName);

    LdapProtocolType getEncryptionType();

    /**
     * Sets the value that getEncryptionType returns; both are typed as LdapProtocolType.
     */
    void setProtocolType(LdapProtocolType encryptionType);

    int getPort();

    void setPort(int port);

    String getBaseDN();

    void setBaseDN(String baseDN);

    String getAdminDN();

    void setAdminDN(String adminDN);

    String getPassword();

    void setPassword(String password);

    LdapSchema getSchema();

    void setSchema(LdapSchema ldapSchema);

    /**
     * The cache and cleanup TTLs and the error fallback value have getters only, so this interface
     * gives no way to change them.
     */
    long getCacheTTL();

    long getCleanupTTL();

    String getValueOnError();

    boolean isAnonymousConnection();

    void setAnonymousConnection(boolean anonymousConnection);
}
