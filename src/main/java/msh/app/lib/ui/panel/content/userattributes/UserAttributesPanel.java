/*
 * Content panel with user e-mail addresses on the left and the selected user's attributes on the
 * right. update sends a DirectoryAttributesRequest for this panel's server through the shared
 * DataDispatcher. receive takes the matching DirectoryAttributesResponse and either stores its
 * user list and fills the e-mail table, or puts the panel into the error state. Selecting an
 * e-mail looks that user up in the stored list and loads its attributes into the properties table.
 * The constructor registers the panel with the dispatcher, and dispose removes that registration.
 */
package msh.app.lib.ui.panel.content.userattributes;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.ListSelectionEvent;

import msh.app.lib.ui.panel.content.userattributes.table.UserAttributesEmailsTable;
import msh.app.lib.ui.panel.content.userattributes.table.UserAttributesTable;
import msh.app.lib.userattributes.UsersAttributesList;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IServerDesc;
import msh.lib.ui.ContentPanelInfo;
import msh.lib.ui.ContentPanelState;
import msh.lib.ui.ctl.CtlSplitPane;
import msh.lib.ui.dlg.DlgMshException;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;
import msh.lib.ui.panel.AbstractContentPanel;
import msh.lib.ui.panel.datareq.DataDispatcher;

public class UserAttributesPanel extends AbstractContentPanel {
    private final IContext context;
    private final IServerDesc serverDesc;
    private JPanel panelBackground;
    private UserAttributesTable wndTableProperties;
    private UserAttributesEmailsTable wndTableEmails;
    private JSplitPane wndSplitPane;
    /**
     * Last user list delivered by receive; the selection handler searches it by e-mail, and it
     * stays null until the first UPDATE response.
     */
    private UsersAttributesList usersAttributesList;

    public UserAttributesPanel(IContext context, IServerDesc serverDesc) {
        this.context = context;
        this.serverDesc = serverDesc;
        $$$setupUI$$$();

        wndTableEmails.getSelectionModel().addListSelectionListener(this::updateControlsState);

        DataDispatcher.getInstance().registerResponseListener(this);
    }

    @Override
    public void dispose() {
        DataDispatcher.getInstance().unregisterResponseListener(this);
    }

    /**
     * Returns early when either table has not been created.
     */
    private void updateControlsState(ListSelectionEvent listSelectionEvent) {
        if (Objects.isNull(wndTableProperties) || Objects.isNull(wndTableEmails)) {
            return;
        }

        int selectedRow = wndTableEmails.getSelectedRow();
        if (selectedRow == -1) {
            // With no row selected, the properties table is cleared by passing null.
            wndTableProperties.getTableModel().setUsersAttributes(null);
        } else {
            // The view row is converted to a model row because a sorted or filtered table can show
            // rows in an order different from the model.
            String selectedMail = wndTableEmails.getTableModel().getSelectedEmailAt(wndTableEmails.convertRowIndexToModel(selectedRow));
            // E-mails are matched case-insensitively and the first match wins; when nothing
            // matches, the properties table keeps what it showed before.
            usersAttributesList.stream().filter(attr -> attr.email().equalsIgnoreCase(selectedMail)).findFirst().ifPresent(userAttributes -> wndTableProperties.getTableModel().setUsersAttributes(userAttributes));
        }
    }

    @Override
    public String getTitle() {
        return "User Attributes";
    }

    private void createUIComponents() {
        // The panel itself is the layout root, and the split pane is a CtlSplitPane built from the
        // context and the name UserPropertiesPanel rather than a plain JSplitPane.
        panelBackground = this;
        wndSplitPane = new CtlSplitPane(context, "UserPropertiesPanel", 200);
    }

    @Override
    public void update() throws Exception {
        DataDispatcher.getInstance().sendRequest(DirectoryAttributesRequest.forServer(serverDesc));
    }

    public void receive(DirectoryAttributesResponse directoryAttributesResponse) {
        try {
            // Responses that arrive before the tables exist are dropped.
            if (Objects.isNull(wndTableEmails)) {
                return;
            }

            // Only UPDATE and ERROR are handled; any other type leaves the panel unchanged.
            switch (directoryAttributesResponse.getType()) {
                case UPDATE -> {
                    // Stored before the table is filled, so any selection events the refresh
                    // triggers search the new list.
                    usersAttributesList = directoryAttributesResponse.getUsersAttributesList();
                    wndTableEmails.getTableModel().setUsersAttributesList(usersAttributesList);
                    setContentPanelInfo(ContentPanelInfo.of(ContentPanelState.NORMAL));
                }
                case ERROR ->
                        setContentPanelInfo(ContentPanelInfo.of(ContentPanelState.ERROR), directoryAttributesResponse.getException());
            }
        } catch (Exception ex) {
            // A failure while applying the response is shown in an error dialog instead of being
            // passed back to the caller.
            DlgMshException.showDialog(context, ex, "Error while updating users properties.");
        }
    }

    @Override
    public OnlineHelpUrl getHelpUrl() {
        return OnlineHelpUrl.USER_ATTRIBUTES_PANEL;
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        createUIComponents();
        // One cell with 10-pixel margins holds the split pane: the e-mail table on the left and
        // the properties table on the right, each in its own scroll pane.
        panelBackground.setLayout(new GridLayoutManager(1, 1, new Insets(10, 10, 10, 10), -1, -1));
        panelBackground.add(wndSplitPane, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, new Dimension(200, 200), null, 0, false));
        final JScrollPane scrollPane1 = new JScrollPane();
        wndSplitPane.setLeftComponent(scrollPane1);
        wndTableEmails = new UserAttributesEmailsTable();
        scrollPane1.setViewportView(wndTableEmails);
        final JScrollPane scrollPane2 = new JScrollPane();
        wndSplitPane.setRightComponent(scrollPane2);
        wndTableProperties = new UserAttributesTable();
        scrollPane2.setViewportView(wndTableProperties);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return panelBackground;
    }

}
