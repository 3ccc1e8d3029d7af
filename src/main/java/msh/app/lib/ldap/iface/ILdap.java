/*
 * Declares an LDAP client whose settings are applied with a context before authenticating or
 * fetching entries by custom query, employee id, email or DN. The fetch methods return nothing, so
 * their outcome is read afterward through getResult.
 */
package msh.app.lib.ldap.iface;

import javax.naming.NamingException;

import msh.app.lib.ldap.LdapResults;
import msh.lib.base.iface.IContext;

public interface ILdap {
    void setSettings(IContext context, ILdapSettings settings);

    ILdapSettings getSettings();

    LdapResults getResult();

    void authenticate(IContext context);

    /**
     * Only this fetch variant declares NamingException; the id, email and DN lookups declare no
     * checked exception.
     */
    void fetch(IContext context, String customQuery, String[] customParams, String name) throws NamingException;

    void fetchById(IContext context, String employeeId, String[] addKeys);

    void fetchByEmail(IContext context, String email, String[] addKeys);

    void fetchByDN(IContext context, String dn, String[] addKeys);

}
