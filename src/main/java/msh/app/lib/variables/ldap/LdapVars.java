/*
 * Registers one LdapSimpleVar child per attribute of the configured LDAP schema, grouped under the
 * "ldap" placeholder. Resolution is then left to the segment matching inherited from
 * AbstractVariable.
 */
package msh.app.lib.variables.ldap;

import java.util.Optional;

import msh.app.lib.ldap.iface.ILdap;
import msh.app.lib.ldap.iface.ILdapAttribute;
import msh.app.lib.ldap.iface.ILdapAttributes;
import msh.app.lib.ldap.iface.ILdapSettings;
import msh.app.lib.ldap.scheme.LdapSchema;
import msh.app.lib.variables.iface.AbstractVariable;
import msh.lib.base.iface.IContext;

public class LdapVars extends AbstractVariable {

    public static final String PLACEHOLDER = "ldap";

    public LdapVars(IContext ctx, ILdap ldap) {
        ILdapSettings settings = ldap.getSettings();
        LdapSchema schema = settings.getSchema();
        // Without a schema no children are added, so proceed returns an empty string for any path.
        if (schema == null) {
            return;
        }

        ILdapAttributes schemaAttributes = schema.getAttributes();
        schemaAttributes.getIds().forEach(id -> {
            Optional<ILdapAttribute> ldapAttribute = schemaAttributes.get(id);
            // Ids the attribute set cannot resolve are skipped rather than registered.
            if (ldapAttribute.isPresent()) {
                super.add(new LdapSimpleVar(ctx, ldapAttribute.get()));
            }
        });
    }

    @Override
    public String getName() {
        return PLACEHOLDER;
    }
}
