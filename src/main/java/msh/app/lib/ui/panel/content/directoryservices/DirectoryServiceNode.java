/*
 * Tree node for the directory service settings: it builds one DirectoryServicePanel in its
 * constructor, returns that same panel as its content, and uses the panel's title as its label,
 * with a fixed icon.
 */
package msh.app.lib.ui.panel.content.directoryservices;

import javax.swing.Icon;

import msh.app.lib.directoryservice.config.DirectoryConfig;
import msh.lib.base.iface.IContext;
import msh.lib.ui.MshIcon;
import msh.lib.ui.tree.MshTreeNode;

public class DirectoryServiceNode extends MshTreeNode {

    private final DirectoryServicePanel directoryServicePanel;

    public DirectoryServiceNode(final IContext context, final DirectoryConfig directoryConfig) {
        this.directoryServicePanel = new DirectoryServicePanel(context, directoryConfig);
    }

    @Override
    public String toString() {
        return directoryServicePanel.getTitle();
    }

    @Override
    public DirectoryServicePanel getContentPanel() {
        return directoryServicePanel;
    }

    @Override
    public Icon getIcon() {
        return MshIcon.DIRECTORY_SERVICE;
    }

}
