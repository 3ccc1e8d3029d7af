/*
 * Swing panel for editing a server's access control. A pair of radio buttons switches between
 * anonymous connection and access control, and the user list with its Add and Actions buttons is
 * shown only while access control is on. The constructor builds the layout, loads the given access
 * control into the table and radios, and then calls init, which wires the selection listener and
 * the Actions menu items that updateControlsState needs. Each user change (radio click, add, edit,
 * remove) sends a CmdDirty for the server and calls apply, which copies the radio state and the
 * table's users back into the access control object.
 */
package msh.app.lib.ui.panel.content.accesscontrol;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import msh.app.lib.ac.AccessControl;
import msh.app.lib.ac.AccessControlUser;
import msh.app.lib.ui.commands.CmdDirty;
import msh.app.lib.ui.dlg.DlgProvideCredentials;
import msh.lib.base.UserCredentials;
import msh.lib.base.ac.iface.IAccessControl;
import msh.lib.base.dispatcher.CommandsDispatcher;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IServerDesc;
import msh.lib.base.iface.IUIEnvContext;
import msh.lib.base.iface.IUIMessageHandler;
import msh.lib.ui.MshIcon;
import msh.lib.ui.dlg.DialogResult;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;
import msh.lib.ui.panel.AbstractContentPanel;

public class AccessControlPanelContent extends AbstractContentPanel {
    private static final long serialVersionUID = -7503592439481709253L;
    /**
     * Server descriptor that goes into every CmdDirty this panel sends.
     */
    private final IServerDesc server;
    /**
     * Groups the two radio buttons so that selecting one deselects the other.
     */
    private final ButtonGroup buttonGroup = new ButtonGroup();

    /**
     * The object that apply writes into; getAccessControl returns this same instance.
     */
    private IAccessControl accessControl;
    private IContext context;

    private UsersTable wndTableUsers;
    /**
     * Menu shown under the Actions button. Its items are added once in init, while the table's
     * right-click menu is rebuilt on each popup by createContextMenu.
     */
    private JPopupMenu wndActionsMenu = new JPopupMenu();
    private JMenuItem wndMenuEdit;
    private JMenuItem wndMenuRemove;
    private JMenuItem wndMenuDuplicate;
    private JRadioButton wndRadioButtonDisable;
    private JRadioButton wndRadioButtonEnable;
    /**
     * Holds the button bar and the user table; updateControlsState hides it whenever the enable
     * radio is not selected.
     */
    private JPanel wndPanelPermissions;

    public AccessControlPanelContent(IContext context, IServerDesc server, IAccessControl access) {
        super();
        // White background; the child panels below are made non-opaque so this colour shows
        // through them.
        setBackground(new Color(255, 255, 255));

        this.context = context;
        this.server = server;
        accessControl = access;

        JPanel panel = new JPanel();
        panel.setOpaque(false);

        wndPanelPermissions = new JPanel();
        wndPanelPermissions.setOpaque(false);

        // Outer layout: the radio panel sits on top and the permissions panel below it, both
        // stretched to full width and allowed to shrink to 1 pixel.
        GroupLayout groupLayout = new GroupLayout(this);
        groupLayout.setHorizontalGroup(groupLayout.createParallelGroup(Alignment.LEADING).addGroup(
            Alignment.TRAILING,
            groupLayout
                .createSequentialGroup()
                .addContainerGap()
                .addGroup(
                    groupLayout
                        .createParallelGroup(Alignment.TRAILING)
                        .addComponent(wndPanelPermissions, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 1,
                            Short.MAX_VALUE).addComponent(panel, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 1,
                            Short.MAX_VALUE)).addContainerGap()));
        // The radio panel is pinned at 55 pixels tall, so only the permissions panel takes up
        // extra height.
        groupLayout.setVerticalGroup(groupLayout.createParallelGroup(Alignment.LEADING).addGroup(
            groupLayout
                .createSequentialGroup()
                .addContainerGap()
                .addComponent(panel, GroupLayout.PREFERRED_SIZE, 55, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(wndPanelPermissions, GroupLayout.DEFAULT_SIZE, 1, Short.MAX_VALUE).addContainerGap()));

        // 10 pixel horizontal gap between regions; only the west region is filled.
        wndPanelPermissions.setLayout(new BorderLayout(10, 0));

        JPanel panelWest = new JPanel();
        panelWest.setOpaque(false);
        // BorderLayout WEST uses only the preferred width, so the user column is 200 pixels wide
        // and the height of 10 is replaced by the available height.
        panelWest.setPreferredSize(new Dimension(200, 10));
        wndPanelPermissions.add(panelWest, BorderLayout.WEST);
        panelWest.setLayout(new BorderLayout(0, 0));

        JPanel panelNorth = new JPanel();
        panelNorth.setOpaque(false);
        // JPanel's default layout is FlowLayout, which is why this cast holds; left alignment
        // keeps the buttons at the left edge.
        FlowLayout flowLayout = (FlowLayout)panelNorth.getLayout();
        flowLayout.setAlignment(FlowLayout.LEFT);
        panelWest.add(panelNorth, BorderLayout.NORTH);

        JPanel panelButtons = new JPanel();
        panelButtons.setOpaque(false);
        panelNorth.add(panelButtons);
        // Zero rows means as many rows as needed, so the two buttons sit side by side in two equal
        // columns, 5 pixels apart.
        panelButtons.setLayout(new GridLayout(0, 2, 5, 0));

        JButton wndButtonAdd = new JButton("Add...");
        wndButtonAdd.setMnemonic('a');
        wndButtonAdd.setMargin(new Insets(2, 4, 2, 4));
        panelButtons.add(wndButtonAdd);

        JButton wndButtonMore = new JButton("Actions");
        wndButtonMore.setMnemonic('c');
        // Opens wndActionsMenu under the button rather than acting directly.
        wndButtonMore.addActionListener(new ButtonActionsAction());
        wndButtonMore.setMargin(new Insets(2, 4, 2, 4));
        panelButtons.add(wndButtonMore);
        wndButtonMore.setIcon(MshIcon.ARROW_DOWN_MENU);
        wndButtonAdd.addActionListener(new ButtonAddAction());

        JScrollPane scrollPane = new JScrollPane();
        panelWest.add(scrollPane, BorderLayout.CENTER);

        wndTableUsers = new UsersTable();
        scrollPane.setViewportView(wndTableUsers);
        // Handles row selection on press, the right-click menu and double-click editing.
        wndTableUsers.addMouseListener(new TableMouseListener());

        wndRadioButtonDisable = new JRadioButton("Anonymous Connection");
        wndRadioButtonDisable.setOpaque(false);
        // Both radio listeners run the same steps: mark the server dirty, push the new enabled
        // flag and the users through apply, then show or hide the permissions panel to match. A
        // programmatic setSelected raises no action event, so loading in setAccessControl does not
        // trigger them.
        wndRadioButtonDisable.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    CommandsDispatcher.getInstance().sendCommand(new CmdDirty(server));
                    AccessControlPanelContent.this.apply();
                    AccessControlPanelContent.this.updateControlsState();
                } catch (Exception ex) {
                    ((IUIMessageHandler)context.get(IUIMessageHandler.class)).showException(ex);
                }
            }
        });
        buttonGroup.add(wndRadioButtonDisable);
        // Default choice; it stays selected when the given access control is null or not enabled.
        wndRadioButtonDisable.setSelected(true);

        wndRadioButtonEnable = new JRadioButton("Enable Access Control");
        wndRadioButtonEnable.setOpaque(false);
        wndRadioButtonEnable.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    CommandsDispatcher.getInstance().sendCommand(new CmdDirty(server));
                    AccessControlPanelContent.this.apply();
                    AccessControlPanelContent.this.updateControlsState();
                } catch (Exception ex) {
                    ((IUIMessageHandler)context.get(IUIMessageHandler.class)).showException(ex);
                }
            }
        });
        buttonGroup.add(wndRadioButtonEnable);
        // Stacks the anonymous button above the enable button, both left-aligned, with the
        // trailing container gaps absorbing any extra width and height.
        GroupLayout groupLayoutPanel = new GroupLayout(panel);
        groupLayoutPanel.setHorizontalGroup(groupLayoutPanel.createParallelGroup(Alignment.LEADING).addGroup(
            groupLayoutPanel
                .createSequentialGroup()
                .addGroup(
                    groupLayoutPanel
                        .createParallelGroup(Alignment.TRAILING, false)
                        .addComponent(wndRadioButtonEnable, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
                            Short.MAX_VALUE)
                        .addComponent(wndRadioButtonDisable, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 1, Short.MAX_VALUE))
                .addContainerGap(1, Short.MAX_VALUE)));
        groupLayoutPanel.setVerticalGroup(groupLayoutPanel.createParallelGroup(Alignment.LEADING).addGroup(
            groupLayoutPanel
                .createSequentialGroup()
                .addComponent(wndRadioButtonDisable)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(wndRadioButtonEnable)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        panel.setLayout(groupLayoutPanel);
        setLayout(groupLayout);

        // Loading comes after the table and radios exist. init runs after it, so that the first
        // updateControlsState sees the loaded radio state when it sets the permissions panel's
        // visibility.
        setAccessControl(access);
        init();
    }

    @Override
    public String getTitle() {
        return "Access Control";
    }

    private void init() {
        // Selection changes re-evaluate which menu items are enabled.
        wndTableUsers.getSelectionModel().addListSelectionListener(new TableUsersSelectionListener());

        wndMenuEdit = new JMenuItem("Edit...");
        wndMenuEdit.setMnemonic('e');
        wndMenuEdit.addActionListener(new MenuEditAction());
        wndActionsMenu.add(wndMenuEdit);

        wndMenuRemove = new JMenuItem("Remove");
        wndMenuRemove.setMnemonic('r');
        wndMenuRemove.addActionListener(new MenuRemoveAction());
        wndActionsMenu.add(wndMenuRemove);

        wndMenuDuplicate = new JMenuItem("Duplicate permissions...");
        // Called only after the menu items above exist, because it sets their enabled state; it
        // also hides the permissions panel while anonymous is selected.
        updateControlsState();
    }

    private void updateControlsState() {
        // The table allows single selection only, so this is true exactly when one row is
        // selected.
        boolean enableEdit = wndTableUsers.getSelectedRowCount() == 1;
        boolean enablePermissions = wndRadioButtonEnable.isSelected();

        wndMenuEdit.setEnabled(enableEdit);
        wndMenuRemove.setEnabled(enableEdit);
        wndMenuDuplicate.setEnabled(enableEdit);
        wndPanelPermissions.setVisible(enablePermissions);
    }

    public IAccessControl getAccessControl() {
        return accessControl;
    }

    /**
     * Fills the table and radios from ac; on null both keep the state set in the constructor.
     */
    private void setAccessControl(IAccessControl ac) {
        if (ac == null)
            return;

        wndTableUsers.setUsers(ac.getUsers());
        // Passing false does not clear the group, so the anonymous button chosen in the
        // constructor stays selected.
        wndRadioButtonEnable.setSelected(ac.isEnabled());
    }

    @Override
    public void apply() throws Exception {
        ((AccessControl)accessControl).setEnabled(wndRadioButtonEnable.isSelected());
        ((AccessControl)accessControl).setUsers(wndTableUsers.getUsers());
    }

    /**
     * Builds a fresh right-click menu for each popup. row is -1 when the click fell outside any
     * row, which leaves Add enabled and disables Edit and Remove.
     */
    private JPopupMenu createContextMenu(int row) {
        JMenuItem mi;
        boolean selected = row != -1;

        JPopupMenu popup = new JPopupMenu();

        mi = new JMenuItem("Add...");
        mi.addActionListener(new ButtonAddAction());
        popup.add(mi);

        mi = new JMenuItem("Edit...");
        mi.addActionListener(new MenuEditAction());
        mi.setEnabled(selected);
        popup.add(mi);

        mi = new JMenuItem("Remove");
        mi.addActionListener(new MenuRemoveAction());
        mi.setEnabled(selected);
        popup.add(mi);

        return popup;
    }

    @Override
    public OnlineHelpUrl getHelpUrl() {
        return OnlineHelpUrl.ACCESS_CONTROL_PANEL;
    }

    /**
     * Mouse handling for the user table. Presses and releases both go through mouseReleased, so
     * the row under the pointer is selected before any click or popup handling, and a click below
     * the last row clears the selection.
     */
    private final class TableMouseListener extends MouseAdapter {
        @Override
        public void mouseClicked(MouseEvent ev) {
            try {
                if (ev.getClickCount() != 2)
                    return;

                // By the time of a double-click, the press has already selected the row, and
                // MenuEditAction reads the table selection rather than the event, so passing null
                // is enough.
                MenuEditAction edit = new MenuEditAction();
                edit.actionPerformed(null);
            } catch (Exception ex) {
                ((IUIMessageHandler)context.get(IUIMessageHandler.class)).showException(ex);
            }
        }

        @Override
        public void mousePressed(MouseEvent ev) {
            mouseReleased(ev);
        }

        @Override
        public void mouseReleased(MouseEvent ev) {
            try {
                JTable table = (JTable)ev.getSource();
                int row = table.rowAtPoint(ev.getPoint());
                // rowAtPoint gives -1 outside the rows; for example, with 3 users a click on the
                // empty area below them clears the selection instead of keeping the old one.
                if (row >= 0 && row < table.getRowCount()) {
                    table.setRowSelectionInterval(row, row);
                } else {
                    table.clearSelection();
                }
                // The popup check runs on both press and release, since platforms raise the popup
                // trigger on either.
                if (ev.isPopupTrigger()) {
                    // Uses the same row value, so a popup over empty space opens with Edit and
                    // Remove disabled.
                    JPopupMenu popup = AccessControlPanelContent.this.createContextMenu(row);
                    popup.show(table, ev.getX(), ev.getY());
                }
            } catch (Exception ex) {
                ((IUIMessageHandler)context.get(IUIMessageHandler.class)).showException(ex);
            }
        }
    }

    /**
     * Keeps the menu items in step with the selection, whether it changes by mouse or through the
     * table's own changeSelection calls.
     */
    private final class TableUsersSelectionListener implements ListSelectionListener {
        @Override
        public void valueChanged(ListSelectionEvent e) {
            try {
                updateControlsState();
            } catch (Exception ex) {
                ((IUIMessageHandler)context.get(IUIMessageHandler.class)).showException(ex);
            }
        }
    }

    private final class MenuRemoveAction implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                // A missing UI environment is reported through showException like any other
                // failure.
                IUIEnvContext env = (IUIEnvContext)context.get(IUIEnvContext.class);
                if (env == null) {
                    throw new UnsupportedOperationException("PROVIDE VALID IUIENVCONTEXT!");
                }

                // Asks first; any answer other than Yes, including closing the dialog, cancels the
                // removal.
                int option = JOptionPane.showConfirmDialog(env.getMainFrame(), "Are you sure you want to remove selected user?",
                    env.getAppName(), JOptionPane.YES_NO_OPTION);
                if (JOptionPane.YES_OPTION != option)
                    return;

                // The selection is read after the dialog and bounds-checked, so an empty selection
                // does nothing.
                int row = wndTableUsers.getSelectedRow();
                if (row < 0 || row >= wndTableUsers.getRowCount())
                    return;

                // The table moves the selection to a neighbouring row, so the following
                // updateControlsState sees the new selection.
                wndTableUsers.removeUserAt(row);
                CommandsDispatcher.getInstance().sendCommand(new CmdDirty(server));

                updateControlsState();
                // apply runs after the dirty command, copying the shortened list into
                // accessControl.
                AccessControlPanelContent.this.apply();
            } catch (Exception ex) {
                ((IUIMessageHandler)context.get(IUIMessageHandler.class)).showException(ex);
            }
        }
    }

    private final class MenuEditAction implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Declared outside the try so that finally can dispose the dialog on every exit,
            // including the early returns.
            DlgProvideCredentials dlg = null;

            try {
                IUIEnvContext env = (IUIEnvContext)context.get(IUIEnvContext.class);
                if (env == null) {
                    throw new UnsupportedOperationException("PROVIDE VALID IUIENVCONTEXT!");
                }

                int row = wndTableUsers.getSelectedRow();
                if (row < 0 || row >= wndTableUsers.getRowCount())
                    return;

                // This user object is edited in place and then written back to the same row.
                AccessControlUser user = (AccessControlUser)wndTableUsers.getUserAt(row);

                dlg = new DlgProvideCredentials(env.getMainFrame(), context);
                // Only the login is pre-filled; the password comes from what is typed in the
                // dialog.
                dlg.setLogin(user.getCredentials().getLogin());
                dlg.setShowPasswordConfirmation(true);
                dlg.setTitle("Edit User");
                dlg.setLoginLabel("Login", 'l');
                dlg.setPasswordLabel("Password", 'p');
                // Any result other than OK leaves the user unchanged.
                if (dlg.showDialog() != DialogResult.OK)
                    return;

                // A changed login is checked against other rows, so editing cannot produce a
                // login equal to another user's.
                if (!dlg.getLogin().equalsIgnoreCase(user.getCredentials().getLogin()) && wndTableUsers.hasUser(dlg.getLogin())) {
                    context.getAs(IUIMessageHandler.class).showInformationMessage("User already on the list.");
                    return;
                }
                // Replaces both the login and the password with the dialog's values.
                user.setCredentials(new UserCredentials(dlg.getLogin(), dlg.getPassword()));
                // setUserAt refires the model and reselects the row, since a full data change
                // drops the table's selection.
                wndTableUsers.setUserAt(row, user);

                CommandsDispatcher.getInstance().sendCommand(new CmdDirty(server));

                updateControlsState();
                AccessControlPanelContent.this.apply();
            } catch (Exception ex) {
                ((IUIMessageHandler)context.get(IUIMessageHandler.class)).showException(ex);
            } finally {
                if (dlg != null)
                    dlg.dispose();
            }
        }
    }

    /**
     * Opens the Actions menu directly below the button by offsetting it by the button's height.
     */
    private final class ButtonActionsAction implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent ev) {
            try {
                JButton button = (JButton)ev.getSource();
                wndActionsMenu.show(button, 0, button.getHeight());
            } catch (Exception ex) {
                ((IUIMessageHandler)context.get(IUIMessageHandler.class)).showException(ex);
            }
        }
    }

    /**
     * Shared by the Add button and the Add item of the right-click menu.
     */
    private final class ButtonAddAction implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            DlgProvideCredentials dlg = null;

            try {
                IUIEnvContext env = (IUIEnvContext)context.get(IUIEnvContext.class);
                if (env == null) {
                    throw new UnsupportedOperationException("PROVIDE VALID IUIENVCONTEXT!");
                }

                dlg = new DlgProvideCredentials(env.getMainFrame(), context);
                dlg.setTitle("Add New User");
                dlg.setLoginLabel("Login", 'l');
                dlg.setPasswordLabel("Password", 'p');
                dlg.setShowPasswordConfirmation(true);
                if (dlg.showDialog() != DialogResult.OK)
                    return;

                // A duplicate login is rejected before any user is created, with an information
                // message rather than an exception.
                if (wndTableUsers.hasUser(dlg.getLogin())) {
                    context.getAs(IUIMessageHandler.class).showInformationMessage("User already on the list.");
                    return;
                }

                AccessControlUser user = new AccessControlUser();
                user.setCredentials(new UserCredentials(dlg.getLogin(), dlg.getPassword()));
                // addUser also selects the new last row, so Edit and Remove become enabled.
                wndTableUsers.addUser(user);

                CommandsDispatcher.getInstance().sendCommand(new CmdDirty(server));

                updateControlsState();
                AccessControlPanelContent.this.apply();
            } catch (Exception ex) {
                ((IUIMessageHandler)context.get(IUIMessageHandler.class)).showException(ex);
            } finally {
                // Disposed on every path, including cancel and the duplicate check.
                if (dlg != null)
                    dlg.dispose();
            }
        }
    }
}
