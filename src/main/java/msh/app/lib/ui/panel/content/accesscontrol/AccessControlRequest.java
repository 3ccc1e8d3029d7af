/*
 * Data request that carries a server descriptor, passed to RequestAdapter, together with an access
 * control object; the one-argument constructor leaves that object null until setAc is called.
 */
package msh.app.lib.ui.panel.content.accesscontrol;

import msh.lib.base.ac.iface.IAccessControl;
import msh.lib.base.iface.IServerDesc;
import msh.lib.ui.panel.datareq.RequestAdapter;

public class AccessControlRequest extends RequestAdapter {

    private IAccessControl ac;

    public AccessControlRequest(IServerDesc d) {
        super(d);
    }

    public AccessControlRequest(IServerDesc serverDesc, IAccessControl ac) {
        super(serverDesc);
        this.ac = ac;
    }

    public IAccessControl getAc() {
        return ac;
    }

    public void setAc(IAccessControl ac) {
        this.ac = ac;
    }
}
