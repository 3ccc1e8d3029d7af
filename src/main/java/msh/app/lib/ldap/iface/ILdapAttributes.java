/*
 * Describes a serializable collection of LDAP attributes addressed by id, where lookup by key
 * returns an Optional rather than null.
 */
package msh.app.lib.ldap.iface;

import java.io.Serializable;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public interface ILdapAttributes extends Serializable {
    Set<String> getIds();

    Optional<ILdapAttribute> get(String key);

    void add(ILdapAttribute ldapAttribute);

    int getCount();

    List<ILdapAttribute> getAll();
}
