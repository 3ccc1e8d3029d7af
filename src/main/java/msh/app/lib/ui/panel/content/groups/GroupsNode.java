/*
 * Tree node for the groups view; it creates one GroupsPanel per node and takes its label from that
 * panel's title.
 */
package msh.app.lib.ui.panel.content.groups;

import javax.swing.Icon;

import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IServerDesc;
import msh.lib.ui.MshIcon;
import msh.lib.ui.panel.iface.IContentPanel;
import msh.lib.ui.tree.MshTreeNode;

public class GroupsNode extends MshTreeNode {

    /**
     * Built once in the constructor and returned on every getContentPanel call, so the tree reuses
     * a single panel.
     */
    private final GroupsPanel groupsPanel;

    public GroupsNode(IContext context, IServerDesc serverDesc) {
        groupsPanel = new GroupsPanel(context, serverDesc);
    }

    @Override
    public String toString() {
        return groupsPanel.getTitle();
    }

    @Override
    public IContentPanel getContentPanel() { return groupsPanel; }
    @Override
    public Icon getIcon() { return MshIcon.GROUPS; }

}
