/*
 * Holds a named, identified LDAP schema made of two attribute collections, one for entry
 * attributes and one for queries, each mapping a name to a set of values. The copy constructor,
 * which clone uses, builds new collections from the input's, and equals compares id, name and both
 * collections. The two lookup methods search one collection for the first attribute whose values
 * contain a given string and return that attribute's name.
 */
package msh.app.lib.ldap.scheme;

import java.io.Serializable;

import msh.app.lib.ldap.LdapAttributes;
import msh.app.lib.ldap.iface.ILdapAttribute;
import msh.app.lib.ldap.iface.ILdapAttributes;
import msh.lib.base.helpers.GuidHelper;
import msh.lib.base.helpers.StringHelper;
import msh.lib.base.iface.ICloneable;

public class LdapSchema implements Serializable, ICloneable<LdapSchema> {

    private static final long serialVersionUID = -6944513531805073622L;
    private String id, name;
    /**
     * Both collections start empty, so the getters on a new schema return empty collections rather
     * than null until a setter replaces them.
     */
    private ILdapAttributes attributes = new LdapAttributes(), queries = new LdapAttributes();

    public LdapSchema(String name) {
        // A schema created from a name alone gets its id from GuidHelper.random12.
        this(name, GuidHelper.random12());
    }

    public LdapSchema(String name, String id) {
        this.id = id;
        this.name = name;
    }

    public LdapSchema(LdapSchema input) {
        this(input.name, input.getId());
        // Each collection goes through the LdapAttributes copy constructor, so the copy does not
        // share collection objects with the input.
        attributes = new LdapAttributes(input.getAttributes());
        queries = new LdapAttributes(input.getQueries());
    }

    public ILdapAttributes getQueries() {
        return queries;
    }

    public void setQueries(ILdapAttributes queries) {
        this.queries = queries;
    }

    public ILdapAttributes getAttributes() {
        return attributes;
    }

    public void setEntryAttributes(ILdapAttributes entryAttributes) {
        this.attributes = entryAttributes;
    }

    @Override
    public LdapSchema clone() throws CloneNotSupportedException {
        return new LdapSchema(this);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String toString() {
        return getName();
    }

    public boolean equals(Object o) {
        // A non-schema argument falls back to Object identity, which returns false here; id and
        // name are then compared ignoring case.
        if (!(o instanceof LdapSchema))
            return super.equals(o);
        LdapSchema other = (LdapSchema) o;
        if (!StringHelper.equalsIgnoreCase(id, other.getId()))
            return false;
        if (!StringHelper.equalsIgnoreCase(name, other.getName()))
            return false;
        if (!attributes.equals(other.getAttributes()))
            return false;
        return queries.equals(other.getQueries());
    }

    public String getAttributeNameByValue(final String _value) {
        // Scans attributes in getAll order and returns the first name whose value set contains the
        // input, or null when none does; for example an attribute named mail with values {email}
        // gives mail for input email.
        return attributes.getAll().stream().filter((ILdapAttribute lAtr) -> lAtr.getValues().contains(_value)).findFirst().map(ILdapAttribute::getName).orElse(null);
    }

    public String getQueryNameByValue(final String _value) {
        return queries.getAll().stream().filter((ILdapAttribute lAtr) -> lAtr.getValues().contains(_value)).findFirst().map(ILdapAttribute::getName).orElse(null);
    }
}
