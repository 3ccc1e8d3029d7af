/*
 * A named directory attribute holding a set of string values, ordered against other attributes by
 * name only.
 */
package msh.app.lib.ldap;

import java.util.HashSet;
import java.util.Set;

import msh.app.lib.ldap.iface.ILdapAttribute;
import msh.app.lib.ldap.iface.ILdapAttributes;

public class LdapAttribute implements ILdapAttribute {

	private static final long serialVersionUID = 4610071635038634400L;
	private String name = "";
	/**
	 * A set, so repeated values are stored once and their order is not kept.
	 */
	private Set<String> values = new HashSet<>();
	
	public LdapAttribute() {
		// empty
	}
	
	public LdapAttribute(final String name, final String value) {
		this.name = name;
		this.values.add(value);
	}
	
	public LdapAttribute(final String name) {
		this.name = name;
	}
	
	/**
	 * Returns an empty attribute collection, not an attribute.
	 */
	public static ILdapAttributes empty() {
		return new LdapAttributes();
	}
	
	@Override
	public String getName() {
		return this.name;
	}
	
	@Override
	public Set<String> getValues() {
		return this.values;
	}
	
	@Override
	public String getFirstValue() {
		// Returns null when there are no values; with several values, whichever the set iterates
		// first.
		if (this.values.iterator().hasNext()) {
			return this.values.iterator().next();
		}
		else {
			return null;
		}
	}

	@Override
	public void addValue(final String value) {
		if (values.contains(value)) {
			return;
		}
		this.values.add(value);
	}

	@Override
	public int compareTo(final ILdapAttribute oth) {
		// Compares names only, so two attributes with the same name but different values are
		// ordered as equal.
		int compare = this.getName().compareTo( oth.getName() );
		if (compare != 0) {
			return compare;
		}
		return 0;
	}

}// LdapAttribute
