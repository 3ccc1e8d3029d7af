/*
 * Request that carries LDAP settings to one server for a credentials check. The settings are given
 * at construction, and the result text is stored later through setMessage, staying null until
 * then.
 */
package msh.app.lib.ui.panel.content.events;

import msh.app.lib.ldap.iface.ILdapSettings;
import msh.lib.base.iface.IServerDesc;
import msh.lib.ui.panel.datareq.RequestAdapter;

public class LdapCredentialsCheckRequest extends RequestAdapter {
    private ILdapSettings ldapSettings;
    private String message;

    public LdapCredentialsCheckRequest(IServerDesc serverDesc, ILdapSettings ldapSettings) {
        super(serverDesc);
        this.ldapSettings = ldapSettings;
    }

    public ILdapSettings getLdapSettings() {
        return ldapSettings;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String msg) {
        this.message = msg;
    }
}
