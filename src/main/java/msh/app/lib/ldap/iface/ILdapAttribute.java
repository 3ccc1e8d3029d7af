/*
 * Describes a named LDAP attribute that holds a set of string values and is serializable and
 * comparable to other attributes.
 */
package msh.app.lib.ldap.iface;

import java.io.Serializable;
import java.util.Set;

public interface ILdapAttribute extends Serializable, Comparable<ILdapAttribute> {
    String getName();

    Set<String> getValues();

    String getFirstValue();

    void addValue(String value);
}
