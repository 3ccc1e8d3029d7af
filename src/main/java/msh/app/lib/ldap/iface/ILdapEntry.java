/*
 * Describes one serializable LDAP entry that holds attributes and exposes an id, a name and an
 * email.
 */
package msh.app.lib.ldap.iface;

import java.io.Serializable;
import java.util.Optional;

public interface ILdapEntry extends Serializable {
    void addAttribute(ILdapAttribute ldapAttribute);

    Optional<ILdapAttribute> getAttribute(String id);

    ILdapAttributes getAttributes();

    String getId();

    String getName();

    String getEmail();
}
