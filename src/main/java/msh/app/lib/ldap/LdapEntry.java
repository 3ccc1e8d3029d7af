/*
 * Abstract base for directory entries that keeps its attributes in one name-keyed collection.
 * Adding an attribute whose name already exists merges its values, and a lookup of an absent id
 * returns an empty Optional.
 */
package msh.app.lib.ldap;

import java.util.Optional;

import msh.app.lib.ldap.iface.ILdapAttribute;
import msh.app.lib.ldap.iface.ILdapAttributes;
import msh.app.lib.ldap.iface.ILdapEntry;

public abstract class LdapEntry
  implements ILdapEntry
{

  private static final long serialVersionUID = 7766971920796709003L;
  
  private ILdapAttributes attributes = new LdapAttributes();

  public void addAttribute(final ILdapAttribute ldapAttribute) {
    this.attributes.add(ldapAttribute);
  }

  public Optional<ILdapAttribute> getAttribute(final String id) {
    return this.attributes.get(id);
  }

  @Override
  public ILdapAttributes getAttributes() {
    // Returns the live collection, so changes made through it affect this entry.
    return this.attributes;
  }

  
}// LdapEntry
