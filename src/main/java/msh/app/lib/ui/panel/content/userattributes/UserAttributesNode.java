/*
 * Tree node for the user-attributes view: it creates one UserAttributesPanel in its constructor,
 * takes its label from that panel's title, shows the USER_ATTRIBUTES icon and returns the same
 * panel instance on every getContentPanel call.
 */
package msh.app.lib.ui.panel.content.userattributes;

import javax.swing.Icon;

import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IServerDesc;
import msh.lib.ui.MshIcon;
import msh.lib.ui.panel.iface.IContentPanel;
import msh.lib.ui.tree.MshTreeNode;

public class UserAttributesNode extends MshTreeNode {
    private final UserAttributesPanel userAttributesPanel;

    public UserAttributesNode(IContext context, IServerDesc serverDesc) {
        this.userAttributesPanel = new UserAttributesPanel(context, serverDesc);
    }

    @Override
    public Icon getIcon() {
        return MshIcon.USER_ATTRIBUTES;
    }

    @Override
    public String toString() {
        return userAttributesPanel.getTitle();
    }

    @Override
    public IContentPanel getContentPanel() {
        return userAttributesPanel;
    }
}
