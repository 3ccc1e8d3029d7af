/*
 * Describes a higher-level LDAP service that, once given settings, authenticates and fetches
 * entries of a given type, optionally limited to unique emails, or the groups that contain a
 * member entry.
 */
package msh.app.lib.ldap.iface;

import java.util.List;

import msh.app.lib.ldap.LdapEntryType;
import msh.lib.base.iface.IContext;

public interface ILdapService {
    void setSettings(ILdapSettings settings);

    List<ILdapEntry> fetch(IContext context, LdapEntryType type, boolean onlyUniqueEmail);

    List<ILdapEntry> fetchGroupsByMember(IContext context, ILdapEntry username);

    void authenticate(IContext context);
}
