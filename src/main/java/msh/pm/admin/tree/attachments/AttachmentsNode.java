/*
 * Tree node that owns one AttachmentsPanel built from the given context, server descriptor and
 * policy rules. It uses the panel's title as its label and the attachments icon, and returns that
 * same panel instance on every getContentPanel call.
 */
package msh.pm.admin.tree.attachments;

import javax.swing.Icon;

import msh.app.lib.policyrules.IPolicyRulesGroup;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IServerDesc;
import msh.lib.ui.MshIcon;
import msh.lib.ui.panel.iface.IContentPanel;
import msh.lib.ui.tree.MshTreeNode;

public class AttachmentsNode extends MshTreeNode {
    private static final long serialVersionUID = 1L;

    private final AttachmentsPanel panel;

    public AttachmentsNode(IContext context, IServerDesc serverDesc, IPolicyRulesGroup policyRules) {
        this.panel = new AttachmentsPanel(context, serverDesc, policyRules);
    }

    @Override
    public String toString() {
        return this.panel.getTitle();
    }

    @Override
    public IContentPanel getContentPanel() {
        return this.panel;
    }

    @Override
    public Icon getIcon() {
        return MshIcon.ATTACHMENTS;
    }

}
