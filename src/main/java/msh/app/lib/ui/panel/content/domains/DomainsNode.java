/*
 * Tree node for one server's domains. The constructor builds one DomainsPanel for the given
 * context and server, and the node hands that same panel out as its content and uses the panel's
 * title as its label.
 */
package msh.app.lib.ui.panel.content.domains;

import javax.swing.Icon;

import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IServerDesc;
import msh.lib.ui.MshIcon;
import msh.lib.ui.panel.iface.IContentPanel;
import msh.lib.ui.tree.MshTreeNode;

public class DomainsNode extends MshTreeNode {
    private final DomainsPanel domainsPanel;

    public DomainsNode(IContext context, IServerDesc serverDesc) {
        this.domainsPanel = new DomainsPanel(context, serverDesc);
    }

    @Override
    public Icon getIcon() {
        return MshIcon.DOMAINS;
    }

    @Override
    public String toString() {
        return this.domainsPanel.getTitle();
    }

    @Override
    public IContentPanel getContentPanel() {
        return this.domainsPanel;
    }

}
