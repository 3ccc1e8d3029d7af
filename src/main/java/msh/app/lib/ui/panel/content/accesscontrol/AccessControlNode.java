/*
 * Tree node that builds one AccessControlPanelContent in its constructor from the context, server
 * and access control it is given. It returns that same panel from getContentPanel, together with a
 * fixed label and icon.
 */
package msh.app.lib.ui.panel.content.accesscontrol;

import javax.swing.Icon;

import msh.lib.base.ac.iface.IAccessControl;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IServerDesc;
import msh.lib.ui.MshIcon;
import msh.lib.ui.panel.iface.IContentPanel;
import msh.lib.ui.tree.MshTreeNode;

public class AccessControlNode extends MshTreeNode {

    private static final long serialVersionUID = -5421049033477660378L;

    private AccessControlPanelContent panel = null;

    public AccessControlNode(IContext context, IServerDesc server, IAccessControl accesscontrol) {
        super();
        // Built once here, so every getContentPanel call returns this same panel instance.
        panel = new AccessControlPanelContent(context, server, accesscontrol);
    }

    @Override
    public String toString() {
        return "Access Control";
    }

    @Override
    public IContentPanel getContentPanel() {
        return panel;
    }

    @Override
    public Icon getIcon() {
        return MshIcon.ACCESS_CONTROL;
    }

}
