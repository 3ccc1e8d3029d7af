/*
 * Holds a list of LDAP schemas that is deep-copied by cloning each element and searched by id
 * ignoring case.
 */
package msh.app.lib.ldap.scheme;

import java.io.Serializable;
import java.util.ArrayList;

import msh.lib.base.helpers.StringHelper;
import msh.lib.base.iface.ICloneable;

public class LdapSchemas extends ArrayList<LdapSchema> implements Serializable, ICloneable<LdapSchemas> {

    private static final long serialVersionUID = -1779763726163131119L;

    public LdapSchemas() {
    }

    public LdapSchemas(LdapSchemas input) throws CloneNotSupportedException {
        for (LdapSchema s : input)
            add(s.clone());
    }

    @Override
    public LdapSchemas clone() {
        // The copy constructor's checked exception is swallowed here, so a failed copy returns
        // null instead of throwing.
        try {
            return new LdapSchemas(this);
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    public LdapSchema getSchema(String id) {
        // Returns the first schema whose id matches ignoring case, or null when none matches.
        for (LdapSchema s : this)
            if (StringHelper.equalsIgnoreCase(s.getId(), id))
                return s;
        return null;
    }
}
