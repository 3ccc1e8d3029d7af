/*
 * Swing panel that lists the domains of one server. Construction builds the layout and registers
 * the panel with the shared DataDispatcher, so dispose must be called to unregister it. update
 * sends a directory attributes request for the server, and receive then handles the matching
 * response. On success it replaces the list contents, and on failure it switches the panel into an
 * error state. Each domain is wrapped in a small record whose text is the domain name.
 */
package msh.app.lib.ui.panel.content.domains;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.Objects;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import msh.app.lib.ui.panel.content.userattributes.DirectoryAttributesRequest;
import msh.app.lib.ui.panel.content.userattributes.DirectoryAttributesResponse;
import msh.app.lib.userattributes.DomainAttributes;
import msh.app.lib.userattributes.DomainAttributesList;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IServerDesc;
import msh.lib.ui.ContentPanelInfo;
import msh.lib.ui.ContentPanelState;
import msh.lib.ui.dlg.DlgMshException;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;
import msh.lib.ui.panel.AbstractContentPanel;
import msh.lib.ui.panel.datareq.DataDispatcher;

public class DomainsPanel extends AbstractContentPanel {
    private JPanel wndPanelBackground;
    private JList<DomainEntryUI> wndListDomains;
    private final IContext context;
    private final IServerDesc serverDesc;

    /**
     * The order matters: the fields are set and the UI is built before registering, so receive
     * finds the list already created.
     */
    public DomainsPanel(IContext context, IServerDesc serverDesc) {
        super();
        this.context = context;
        this.serverDesc = serverDesc;
        $$$setupUI$$$();
        DataDispatcher.getInstance().registerResponseListener(this);
    }

    @Override
    public void dispose() {
        DataDispatcher.getInstance().unregisterResponseListener(this);
    }

    /**
     * Makes this panel its own background component, so the layout built in the setup method is
     * applied to the panel itself. Every list row is 30 pixels high.
     */
    private void createUIComponents() {
        this.wndPanelBackground = this;
        this.wndPanelBackground.setOpaque(false);

        this.wndListDomains = new JList<>();
        this.wndListDomains.setFixedCellHeight(30);
    }

    @Override
    public String getTitle() {
        return "Domains";
    }

    /**
     * Lays out a 2 by 2 grid with 10-pixel margins. The label sits at row 0, column 0, the
     * scrolling domain list sits below it, and a spacer in row 1, column 1 takes up extra width.
     */
    private void $$$setupUI$$$() {
        createUIComponents();
        wndPanelBackground.setLayout(new GridLayoutManager(2, 2, new Insets(10, 10, 10, 10), -1, -1));
        wndPanelBackground.setBackground(new Color(-1));
        wndPanelBackground.setOpaque(true);
        final JScrollPane scrollPane1 = new JScrollPane();
        wndPanelBackground.add(scrollPane1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, null, new Dimension(174, 128), null, 0, false));
        scrollPane1.setViewportView(wndListDomains);
        final Spacer spacer1 = new Spacer();
        wndPanelBackground.add(spacer1, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, 1, new Dimension(100, -1), null, null, 0, false));
        final JLabel label1 = new JLabel();
        label1.setText("Domain list:");
        wndPanelBackground.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    }

    public JComponent $$$getRootComponent$$$() {
        return wndPanelBackground;
    }

    /**
     * Only sends the request; the list changes later, when receive gets the response.
     */
    @Override
    public void update() throws Exception {
        DataDispatcher.getInstance().sendRequest(DirectoryAttributesRequest.forServer(serverDesc));
    }

    /**
     * Each response builds a fresh list model, so the previous domains are dropped rather than
     * merged. Response types other than UPDATE and ERROR leave the panel unchanged, and nothing
     * happens if the list has not been created yet.
     */
    public void receive(DirectoryAttributesResponse directoryAttributesResponse) {
        try {
            if (Objects.isNull(this.wndListDomains)) {
                return;
            }
            switch (directoryAttributesResponse.getType()) {
                case UPDATE: {
                    DomainAttributesList domainAttributesList = directoryAttributesResponse.getDomainAttributesList();
                    DefaultListModel<DomainEntryUI> domainsModel = new DefaultListModel<>();
                    domainAttributesList.forEach(x -> domainsModel.addElement(DomainEntryUI.from(x)));
                    this.wndListDomains.setModel(domainsModel);
                    setContentPanelInfo(ContentPanelInfo.of(ContentPanelState.NORMAL));
                    break;
                }
                case ERROR: {
                    setContentPanelInfo(ContentPanelInfo.of(ContentPanelState.ERROR), directoryAttributesResponse.getException());
                    break;
                }
            }
        } catch (Exception ex) {
            // Any exception while handling the response, including one from a null domain list, is
            // shown to the user in a dialog rather than thrown.
            DlgMshException.showDialog(context, ex, "Error while updating users properties.");
        }
    }

    @Override
    public OnlineHelpUrl getHelpUrl() {
        return OnlineHelpUrl.DOMAINS_PANEL;
    }

    /**
     * Keeps a domain's id next to its name. toString returns only the name, which is what the list
     * displays for each row.
     */
    private record DomainEntryUI(String id, String name) {

        private DomainEntryUI() {
            this("", "");
        }

        public static DomainEntryUI from(DomainAttributes domainAttributes) {
            return new DomainEntryUI(domainAttributes.id(), domainAttributes.name());
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
