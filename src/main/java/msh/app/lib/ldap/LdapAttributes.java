/*
 * Keeps directory attributes by name, merges values when an attribute with a known name is added
 * again, and lists the attributes sorted.
 */
package msh.app.lib.ldap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import msh.app.lib.ldap.iface.ILdapAttribute;
import msh.app.lib.ldap.iface.ILdapAttributes;

public class LdapAttributes implements ILdapAttributes
{

  private static final long serialVersionUID = 6298014826779757238L;
  
  private Map<String, ILdapAttribute> attributes = new HashMap<>();
  
  public LdapAttributes() {
    // empty
  }
  
  /**
   * Shares the other instance's map instead of copying it, so later changes show in both; the
   * argument must be an LdapAttributes.
   */
  public LdapAttributes(final ILdapAttributes ldapAttributes) {
    this.attributes = ((LdapAttributes)ldapAttributes).attributes;
  }

  @Override
  public Set<String> getIds() {
    return attributes.keySet();
  }

  @Override
  public Optional<ILdapAttribute> get(final String id) {
    if (attributes.containsKey(id) == false) {
      return Optional.empty();
    }
    return Optional.of( attributes.get(id) );
  }

  @Override
  public void add(final ILdapAttribute input) {
    
    final String name = input.getName();
    if (this.attributes.containsKey(name) == false) {
      this.attributes.put(
        name, 
        input
      );
      return;
    }
    
    final var ldapAttribute = this.attributes.get(name);
    input.getValues().forEach(inputValue -> {
      ldapAttribute.addValue(inputValue);
    });
    
    this.attributes.put(
      name, 
      ldapAttribute
    );
  }

  @Override
  public int getCount() {
    return this.attributes.size();
  }
  
  /**
   * Objects that are not ILdapAttributes fall back to identity equality; otherwise the two
   * name-to-attribute maps are compared.
   */
  public boolean equals(Object obj) {
    if (obj instanceof ILdapAttributes == false) {
      return super.equals(obj);
    }
		
    final var oth = (LdapAttributes)obj;    
    return this.attributes.equals(oth.attributes);
  }

  @Override
  public List<ILdapAttribute> getAll() {
    // Sorted by the attributes' own ordering; the returned list cannot be modified.
    return this.attributes.values()
      .stream()
      .sorted()
      .toList();
  }
  
}// LdapAttributes
