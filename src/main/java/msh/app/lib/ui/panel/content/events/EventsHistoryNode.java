/*
 * Tree node for the events history view. It builds one EventsHistoryPanel from the context and a
 * list of server descriptors, returns that panel as its content, and shows a fixed label and icon
 * in the tree.
 */
package msh.app.lib.ui.panel.content.events;

import java.util.List;

import javax.swing.Icon;

import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IServerDesc;
import msh.lib.ui.MshIcon;
import msh.lib.ui.panel.iface.IContentPanel;
import msh.lib.ui.tree.MshTreeNode;

public class EventsHistoryNode extends MshTreeNode {
    private static final long serialVersionUID = 1L;
    private final EventsHistoryPanel panel;

    public EventsHistoryNode(IContext context, List<IServerDesc> serverDesc) {
        this.panel = new EventsHistoryPanel(context, serverDesc);
    }

    @Override
    public String toString() {
        return "Events History";
    }

    @Override
    public IContentPanel getContentPanel() {
        return this.panel;
    }

    @Override
    public Icon getIcon() {
        return MshIcon.EVENTS_HISTORY;
    }

}
