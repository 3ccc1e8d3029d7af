/*
 * Tree node for the rules tester. It creates one PanelRulesTester from the context, milter
 * settings, license and server description it is given, and hands that same panel back as its
 * content each time the tree asks.
 */
package msh.pm.admin.tree.rulestester;

import javax.swing.Icon;

import msh.app.lib.license.iface.ILicense;
import msh.app.lib.settings.IPostfixMilterSettings;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IServerDesc;
import msh.lib.ui.MshIcon;
import msh.lib.ui.panel.iface.IContentPanel;
import msh.lib.ui.tree.MshTreeNode;

public class RulesTesterNode extends MshTreeNode {
    private final PanelRulesTester panelRulesTester;


    public RulesTesterNode(
            IContext context,
            IPostfixMilterSettings settings,
            ILicense license,
            IServerDesc serverDesc
    ) {
        this.panelRulesTester = new PanelRulesTester(context, settings, license, serverDesc);
    }


    @Override
    public String toString() {
        // The label shown in the tree is the panel's title.
        return panelRulesTester.getTitle();
    }


    @Override
    public IContentPanel getContentPanel() {
        return panelRulesTester;
    }


    @Override
    public Icon getIcon() {
        return MshIcon.RULES_TESTER;
    }
}
