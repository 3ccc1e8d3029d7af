/*
 * Shows policy rule groups in a table on the left and the selected group's rules in a
 * PolicyRulesPanel on the right, and lets the user add, rename, clone, remove, enable or disable
 * and reorder groups. Three routes drive the same listener classes: the toolbar buttons, the
 * shared Actions popup, and a context menu that is rebuilt on each right-click. A selection change
 * in the table calls updateControlsState and updateRulesPanel, which keep the buttons, menu items
 * and right-hand panel in line with the selected row. Each table model event sends CmdDirty for
 * serverDesc and CmdRefresh through the CommandsDispatcher singleton. Handler failures are
 * reported through the IUIMessageHandler taken from the context.
 */
package msh.pm.admin.tree.policyrules;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.border.MatteBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.license.iface.ILicense;
import msh.app.lib.policyrules.IPolicyRulesGroup;
import msh.app.lib.settings.policyrules.PolicyRulesGroup;
import msh.app.lib.ui.commands.CmdDirty;
import msh.app.lib.ui.commands.CmdRefresh;
import msh.app.lib.ui.dlg.DlgSingleLineTextInput;
import msh.lib.base.dispatcher.CommandsDispatcher;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IServerDesc;
import msh.lib.base.iface.IUIEnvContext;
import msh.lib.base.iface.IUIMessageHandler;
import msh.lib.ui.MshIcon;
import msh.lib.ui.WaitCursor;
import msh.lib.ui.dlg.DialogResult;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;
import msh.lib.ui.panel.AbstractContentPanel;
import msh.pm.admin.context.Context;

/**
 * Acts as a content panel titled "Policy Rules". Its state is held by the table's model, and
 * getRulesGroupCollection hands that state back to callers.
 */
public class PolicyGroupsPanel extends AbstractContentPanel {
    private static final long serialVersionUID = -4597114861704818609L;

    /**
     * The context is looked up for IUIEnvContext (main frame, app name) and IUIMessageHandler
     * (error display) each time a handler runs.
     */
    private final IContext     context;

    private PolicyGroupsTable  wndTable;

    /**
     * Popup shown under the Actions button. Its items are kept as fields so updateControlsState
     * can enable them and relabel them. The right-click menu is built separately by
     * createContextMenu and is not affected by this.
     */
    private JPopupMenu         wndPopupMenuActions = new JPopupMenu();

   
    private JMenuItem          wndMenuItemEdit;
    private JMenuItem          wndMenuItemClone;
    private JMenuItem          wndMenuItemRemove;
    private JMenuItem          wndMenuItemEnableDisable;
    private JMenuItem          wndMenuItemEnableAll;
    private JMenuItem          wndMenuItemDisableAll;
    private JButton            wndButtonMoveUp;
    private JButton            wndButtonMoveDown;
    private PolicyRulesPanel   wndRulesPanel;
    /**
     * Passed on to the rules panel and sent with every CmdDirty, so the dirty state applies to
     * this server.
     */
    private IServerDesc        serverDesc;


    public PolicyGroupsPanel(final IContext context, IServerDesc serverDesc, final IPolicyRulesGroup policyRulesGroup) {
        this.context = context;
        this.serverDesc = serverDesc;
        
        final JPanel panel = new JPanel();
        final JButton wndButtonAdd = new JButton("Add Group...");
        wndButtonAdd.setToolTipText("Add new rules group");
        wndButtonAdd.addActionListener(new ButtonAddNewActionListener());

        final JButton wndButtonActions = new JButton("Actions");
        wndButtonActions.addActionListener(new ButtonActionsActionListener());
        wndButtonActions.setIcon(MshIcon.ARROW_DOWN_MENU);

        wndButtonMoveUp = new JButton("Move Up");
        wndButtonMoveUp.addActionListener(new ButtonMoveUpDownActionListener(true));
        
        wndButtonMoveDown = new JButton("Move Down");
        wndButtonMoveDown.addActionListener(new ButtonMoveUpDownActionListener(false));
        
        final JScrollPane wndScrollPane = new JScrollPane();
        wndScrollPane.setBorder(new MatteBorder(1, 0, 0, 0, Color.GRAY));
        wndScrollPane.setPreferredSize(new Dimension(10, 10));

        this.wndTable = new PolicyGroupsTable();
        wndScrollPane.setViewportView(this.wndTable);
        // Registered before the collection is loaded. From here on, every selection change,
        // including those caused by changeSelection in the handlers, refreshes the controls and
        // the right-hand panel.
        this.wndTable.getSelectionModel().addListSelectionListener((e) -> {
            try {
                updateControlsState();
                updateRulesPanel();
            } catch (Exception ex) {
                context.get(IUIMessageHandler.class).showException(ex);
            }
        });

        // Gives the model the group collection that the table edits. getRulesGroupCollection later
        // reads the same collection back from the model.
        this.wndTable.getTableModel().setRulesGroupCollection(policyRulesGroup);

        // This listener is added after the collection is loaded. Model events raised by that
        // initial load never reach it, so loading alone sends no CmdDirty.
        this.wndTable.getTableModel().addTableModelListener(new TableListener());
        this.wndTable.addMouseListener(new MouseAdapterExtension());

        panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 10));
        panel.add(wndButtonAdd);
        panel.add(wndButtonActions);
        panel.add(wndButtonMoveUp);
        panel.add(wndButtonMoveDown);

        JPanel leftPanel = new JPanel(new BorderLayout(0, 0));
        leftPanel.add(panel, BorderLayout.NORTH);
        leftPanel.add(wndScrollPane, BorderLayout.CENTER);

        this.wndRulesPanel = new PolicyRulesPanel(context, serverDesc);
        // When the rules panel reports a change, the selected group's row is redrawn. That update
        // event also reaches TableListener, so edits to rules mark the server dirty too.
        this.wndRulesPanel.setOnChangeCallback(this::refreshSelectedRow);

        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftPanel, this.wndRulesPanel);
        splitPane.setResizeWeight(0.35); // 35% for the left panel, 65% for the right one
        setLayout(new BorderLayout());
        add(splitPane, BorderLayout.CENTER);

        this.wndMenuItemEdit = new JMenuItem("Edit Group Name...");
        this.wndMenuItemEdit.addActionListener(new ButtonEditActionListener());
        this.wndPopupMenuActions.add(this.wndMenuItemEdit);
        
        this.wndMenuItemClone = new JMenuItem("Clone...");
        this.wndMenuItemClone.addActionListener(new ButtonCloneActionListener());
        this.wndPopupMenuActions.add(this.wndMenuItemClone);
        
        this.wndPopupMenuActions.add(new JSeparator());

        this.wndMenuItemRemove = new JMenuItem("Remove");
        this.wndMenuItemRemove.addActionListener(new ButtonRemoveActionListener());
        this.wndPopupMenuActions.add(this.wndMenuItemRemove);
        
        final JMenuItem wndMenuItemRemoveAll = new JMenuItem("Remove All");
        wndMenuItemRemoveAll.addActionListener(new ButtonRemoveAllActionListener());
        this.wndPopupMenuActions.add(wndMenuItemRemoveAll);
        
        this.wndPopupMenuActions.add(new JSeparator());
        
        this.wndMenuItemEnableDisable = new JMenuItem("Enable/Disable");
        this.wndMenuItemEnableDisable.addActionListener(new ButtonEnableDisableActionListener());
        this.wndPopupMenuActions.add(this.wndMenuItemEnableDisable);

        this.wndMenuItemEnableAll = new JMenuItem("Enable All");
        this.wndMenuItemEnableAll.addActionListener(new ButtonEnableDisableAllActionListener(true));
        this.wndPopupMenuActions.add(this.wndMenuItemEnableAll);

        this.wndMenuItemDisableAll = new JMenuItem("Disable All");
        this.wndMenuItemDisableAll.addActionListener(new ButtonEnableDisableAllActionListener(false));
        this.wndPopupMenuActions.add(this.wndMenuItemDisableAll);

        // Nothing is selected yet. This call disables the selection-bound controls, and
        // updateRulesPanel clears the right-hand panel and disables it.
        updateControlsState();
        updateRulesPanel();
    }

    /**
     * Renames the selected group. Callers make sure a row is selected: the double-click path
     * checks for row >= 0, and the Edit menu items are enabled only when a row is selected.
     */
    private void editRulesGroup() throws Exception {
        final IUIEnvContext env = this.context.get(IUIEnvContext.class);

        int row = this.wndTable.getSelectedRow();
        PolicyRulesGroup group = this.wndTable.getTableModel().getItem(row);

        // The dialog starts with the current name. If it is cancelled, the method returns before
        // the group or the model is touched.
        DlgSingleLineTextInput dlg = new DlgSingleLineTextInput(env.getMainFrame(), Context.getInstance());
        dlg.setDlgInput(group.getActionName());
        dlg.setTitle("Add group");
        dlg.setDlgDescription("Provide rules group name.");
        dlg.setDlgInputLabel("Name:", 'n');
        if (dlg.showDialog() != DialogResult.OK) {
            return;
        }
        group.setActionName(dlg.getDlgInput());
        // The renamed group is written back through setItem so the model holds the change, and
        // CmdRefresh then asks the rest of the UI to redraw.
        this.wndTable.getTableModel().setItem(row, group);

        CommandsDispatcher.getInstance().sendCommand(new CmdRefresh());
    }

    /**
     * Update the state of the buttons, taking account for the current selections.
     */
    private void updateControlsState() {
        // True only when at least one row is selected. Every selection-bound control is ANDed with
        // this value.
        final boolean isActue = this.wndTable.getSelectedRowCount() > 0;

        int selectedRow = this.wndTable.getSelectedRow();
        IActionDesc at = this.wndTable.getTableModel().getItem(selectedRow);
        // When nothing is selected, the Enable/Disable item keeps whatever label it had last. It
        // is disabled just below in that case anyway.
        if (Objects.nonNull(at)) {
            String buttonText = at.isActive() ? "Disable" : "Enable";
            this.wndMenuItemEnableDisable.setText(buttonText);
        }
        
        setEnabledMenuItemEdit(isActue);
        setMenuItemRemoveEnable(isActue);
        setEnabledMenuItemEnableDisable(isActue);
        setEnabledMenuItemClone(isActue);
        
        // Move Up is off for the first row and Move Down is off for the last row. With 3 rows and
        // row 2 selected, 2 == 3 - 1, so only Move Up stays on. With no selection (row -1), both
        // flags start true, but isActue turns them off.
        boolean enableButtonUp = (selectedRow == 0) ? false : true;
        enableButtonUp = enableButtonUp && isActue;
        setButtonMoveUpEnable(enableButtonUp);

        boolean enableButtonDown = selectedRow == (this.wndTable.getRowCount() -1) ? false : true;
        enableButtonDown = enableButtonDown && isActue;
        setButtonMoveDownEnable(enableButtonDown);
    }

    /**
     * Clones the selected group under a name the user confirms. The clone is added at the end of
     * the table and then selected.
     */
    private final class ButtonCloneActionListener implements ActionListener {
        @SuppressWarnings("resource")
        @Override
        public void actionPerformed(ActionEvent e) {
            JMenuItem source = (JMenuItem) e.getSource();

            try {
               
                DlgSingleLineTextInput dlg;
                
                IUIEnvContext env = PolicyGroupsPanel.this.context.get(IUIEnvContext.class);
                // The wait cursor is shown before the dialog opens. The finally block hides it
                // again on every exit, including a cancelled dialog that returns early.
                WaitCursor.show(source);
                
                int row = PolicyGroupsPanel.this.wndTable.getSelectedRow();
                PolicyRulesGroup group = PolicyGroupsPanel.this.wndTable.getTableModel().getItem(row);
                
                dlg = new DlgSingleLineTextInput(env.getMainFrame(), Context.getInstance());
                dlg.setTitle("Edit cloned group");
                dlg.setDlgInputLabel("Name:", 'n');
                // The suggested name is "Clone of " followed by the original name, e.g. "Clone of
                // Default". The user can change it before pressing OK.
                dlg.setDlgInput("Clone of %s".formatted(group.getActionName()));
                if (dlg.showDialog() != DialogResult.OK) {
                    return;
                }
                // The original group stays unchanged. Only the clone gets the new name.
                PolicyRulesGroup policyRulesGroupCloned = group.clone();
                policyRulesGroupCloned.setActionName(dlg.getDlgInput());
                
                PolicyGroupsPanel.this.wndTable.getTableModel().addItem(policyRulesGroupCloned);
            
                CommandsDispatcher.getInstance().sendCommand(new CmdRefresh());
                // changeSelection with toggle set to true flips the row's selection. The new last
                // row starts out unselected, so this selects it and loads it into the rules panel.
                PolicyGroupsPanel.this.wndTable.changeSelection(PolicyGroupsPanel.this.wndTable.getRowCount() - 1, 0, true, false);
            } catch (Exception ex) {
                PolicyGroupsPanel.this.context.get(IUIMessageHandler.class).showException(ex);
            }
            finally
            {
                WaitCursor.hide();
            }
        }
    }
    
    /**
     * Sets every row to one state: true for Enable All, false for Disable All.
     */
    private final class ButtonEnableDisableAllActionListener implements ActionListener {
        private boolean value;

        public ButtonEnableDisableAllActionListener(boolean value) {
            this.value = value;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                // The flag is written into column 0 of each row through the model's setValueAt,
                // not straight onto the group objects. With an empty table the loop does nothing.
                for(int index = 0; index < PolicyGroupsPanel.this.wndTable.getTableModel().getRowCount(); index++)
                {
                    PolicyGroupsPanel.this.wndTable.getTableModel().setValueAt(value, index, 0);
                }
            } catch (Exception ex) {
                PolicyGroupsPanel.this.context.get(IUIMessageHandler.class).showException(ex);
            }
        }
    }

    /**
     * Flips the active flag of the selected group.
     */
    private final class ButtonEnableDisableActionListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                int row = PolicyGroupsPanel.this.wndTable.getSelectedRow();
                PolicyRulesGroup group = PolicyGroupsPanel.this.wndTable.getTableModel().getItem(row);
                // The group object is changed directly, so the model has no way of knowing. The
                // fireTableDataChanged call below is what tells the table and TableListener.
                group.setActive(!group.isActive());
                
                PolicyGroupsPanel.this.wndTable.getTableModel().fireTableDataChanged();
                // A full data-changed event makes JTable drop its selection. Toggling the same row
                // afterwards therefore selects it again, and the rules panel reloads.
                PolicyGroupsPanel.this.wndTable.changeSelection(row, 0, true, false);
            } catch (Exception ex) {
                PolicyGroupsPanel.this.context.get(IUIMessageHandler.class).showException(ex);
            }
        }
    }


    private final class ButtonActionsActionListener implements ActionListener {
        
        @Override
        public void actionPerformed(final ActionEvent e) {
            try {
                final int selectedRow = PolicyGroupsPanel.this.wndTable.getSelectedRow();
                if ((selectedRow >= 0) && (selectedRow < PolicyGroupsPanel.this.wndTable.getRowCount())) {
                }
                
                final JButton button = (JButton) e.getSource();
                // The popup opens just below the button: x = 0, y = the button's height.
                PolicyGroupsPanel.this.wndPopupMenuActions.show(button, 0, button.getHeight());
            } 
            catch (Exception ex) {
                PolicyGroupsPanel.this.context.get(IUIMessageHandler.class).showException(ex);
            }
        }
    }

    /**
     * Listener of mouse events for the groups table.
     */
    private final class MouseAdapterExtension extends MouseAdapter {

        /**
         * A double-click on a row opens the rename dialog. The row was already selected, because
         * mousePressed ran first.
         */
        @Override
        public void mouseClicked(final MouseEvent ev) {
            try {
                try {
                    if (ev.getClickCount() == 2 && PolicyGroupsPanel.this.wndTable.getSelectedRow() >= 0) {
                        editRulesGroup();
                        return;
                    }
                    
                }   
                catch (Exception ex) {
                    PolicyGroupsPanel.this.context.get(IUIMessageHandler.class).showException(ex);
                }
            } 
            finally {
            }
        }

        /**
         * The press is handled in the same way as the release, so the row under the pointer is
         * selected as soon as the button goes down.
         */
        @Override
        public void mousePressed(final MouseEvent ev) {
            mouseReleased(ev);
        }

        @Override
        public void mouseReleased(final MouseEvent ev) {
            try {
                final JTable table = (JTable) ev.getSource();
                // rowAtPoint returns -1 when the pointer is below the last row. The selection is
                // then cleared, and the context menu is built with its row-bound items disabled.
                final int row = table.rowAtPoint(ev.getPoint());
                
                if ((row >= 0) && (row < table.getRowCount())) {
                    table.setRowSelectionInterval(row, row);
                } 
                else {
                    table.clearSelection();
                }
                
                // The popup is checked on press and on release, as platforms report the popup
                // trigger on either.
                if (ev.isPopupTrigger()) {
                    // The menu is built for the row that was just selected. Its listeners act on
                    // the table's selected row, so the row passed here and the row they act on are
                    // the same.
                    JPopupMenu popup = createContextMenu(row);
                    popup.show(table, ev.getX(), ev.getY());
                }
            } 
            catch (Exception ex) {
                PolicyGroupsPanel.this.context.get(IUIMessageHandler.class).showException(ex);
            }
        }
    }

    /**
     * Moves the selected group one place up or down by removing it and inserting it again. For
     * example, with rows A, B, C and B selected, Move Up removes B to give A, C, inserts B at
     * index 0 to give B, A, C, and selects row 0.
     */
    private final class ButtonMoveUpDownActionListener implements ActionListener {
        private final boolean moveUp;

        public ButtonMoveUpDownActionListener(boolean moveUp) {
            super();
            this.moveUp = moveUp;
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            try {
                int selectedRow = PolicyGroupsPanel.this.wndTable.getSelectedRow();
                
                IActionDesc item = PolicyGroupsPanel.this.wndTable.getTableModel().getItem(selectedRow);

                // The item is removed before the target index is worked out. Indexes after the
                // removed row shift down by one, so inserting at selectedRow + 1 still places it
                // one below where it was.
                PolicyGroupsPanel.this.wndTable.getTableModel().removeItem(selectedRow);
        
                // Boundary checks happen in the UI instead: Move Up is disabled on the first row
                // and Move Down on the last, both on the buttons and in the context menu.
                if (moveUp)
                    selectedRow--;
                else
                    selectedRow++;
                
                PolicyGroupsPanel.this.wndTable.getTableModel().addItem(selectedRow, item);
                
                CommandsDispatcher.getInstance().sendCommand(new CmdRefresh());
                // After the move, the group stays selected at its new position.
                PolicyGroupsPanel.this.wndTable.changeSelection(selectedRow, 0, true, false);
            } 
            catch (Exception ex) {
                PolicyGroupsPanel.this.context.get(IUIMessageHandler.class).showException(ex);
            }
        }
    }

    /**
     * Empties the table after a yes/no confirmation. Any answer other than Yes, including closing
     * the dialog, leaves the groups untouched.
     */
    private final class ButtonRemoveAllActionListener implements ActionListener {

        @Override
        public void actionPerformed(final ActionEvent ev) {
            try {
                final IUIEnvContext env = PolicyGroupsPanel.this.context.get(IUIEnvContext.class);
                final int option = JOptionPane.showConfirmDialog(env.getMainFrame(),
                        "Are you sure you want to remove all rules groups?", env.getAppName(),
                        JOptionPane.YES_NO_OPTION);
                if (JOptionPane.YES_OPTION != option) {
                    return;
                }

                // Rows are removed from last to first, so removing one row never shifts the index
                // of a row not yet removed.
                for (int row = PolicyGroupsPanel.this.wndTable.getTableModel().getRowCount() - 1; row >= 0; row--) {
                    PolicyGroupsPanel.this.wndTable.getTableModel().removeItem(row);
                }

                CommandsDispatcher.getInstance().sendCommand(new CmdRefresh());
            } 
            catch (Exception ex) {
                PolicyGroupsPanel.this.context.get(IUIMessageHandler.class).showException(ex);
            }
        }
    }


    /**
     * Removes the selected group after a yes/no confirmation, then keeps the selection at the same
     * index.
     */
    private final class ButtonRemoveActionListener implements ActionListener {

        @Override
        public void actionPerformed(final ActionEvent ev) {
            try {
                final IUIEnvContext env = PolicyGroupsPanel.this.context.get(IUIEnvContext.class);
                final int option = JOptionPane.showConfirmDialog(env.getMainFrame(),
                                "Are you sure you want to remove selected rules group?", env.getAppName(),
                                JOptionPane.YES_NO_OPTION);
                if (JOptionPane.YES_OPTION != option) {
                    return;
                }
                
                int row = PolicyGroupsPanel.this.wndTable.getSelectedRow();
                PolicyGroupsPanel.this.wndTable.getTableModel().removeItem(row);
                
                CommandsDispatcher.getInstance().sendCommand(new CmdRefresh());
                
                // The old index is clamped to the new last row. With 3 rows, removing row 2 leaves
                // 2 rows, and 2 >= 2 gives row 1. Removing row 0 keeps index 0, which is now the
                // next group.
                int newSelectedRow = row >= PolicyGroupsPanel.this.wndTable.getRowCount() ? PolicyGroupsPanel.this.wndTable.getRowCount() - 1 : row;
                
                PolicyGroupsPanel.this.wndTable.changeSelection(newSelectedRow, 0, true, false);
            } 
            catch (Exception ex) {
                PolicyGroupsPanel.this.context.get(IUIMessageHandler.class).showException(ex);
            }
        }
    }

    /**
     * Asks for a name, appends a new group with that name, and selects it. Cancelling the dialog
     * adds nothing.
     */
    private final class ButtonAddNewActionListener implements ActionListener {
        @Override
        public void actionPerformed(final ActionEvent e) {
            try {
                final IUIEnvContext env = PolicyGroupsPanel.this.context.get(IUIEnvContext.class);

                DlgSingleLineTextInput dlg = new DlgSingleLineTextInput(env.getMainFrame(), Context.getInstance());
                dlg.setTitle("Add group");
                dlg.setDlgDescription("Provide rules group name.");
                dlg.setDlgInputLabel("Name:", 'n');
                if (dlg.showDialog() != DialogResult.OK) {
                    return;
                }

                PolicyGroupsPanel.this.wndTable.getTableModel().addItem(new PolicyRulesGroup(dlg.getDlgInput()));

                CommandsDispatcher.getInstance().sendCommand(new CmdRefresh());
                PolicyGroupsPanel.this.wndTable.changeSelection(PolicyGroupsPanel.this.wndTable.getRowCount() - 1, 0,
                        true, false);
            } 
            catch (Exception ex) {
                PolicyGroupsPanel.this.context.get(IUIMessageHandler.class).showException(ex);
            }
        }
    }

    /**
     * Shares editRulesGroup with the double-click path, so both ways of renaming behave the same.
     */
    private final class ButtonEditActionListener implements ActionListener {
        @Override
        public void actionPerformed(final ActionEvent ev) {
            try {
                editRulesGroup();
            } catch (Exception ex) {
                PolicyGroupsPanel.this.context.get(IUIMessageHandler.class).showException(ex);
            }
        }
    }

    /**
     * Handle table related events.
     */
    private final class TableListener implements TableModelListener {
        /**
         * Every model event, whether an insert, removal, value change or row update, marks the
         * server's settings dirty and asks for a UI refresh.
         */
        @Override
        public void tableChanged(final TableModelEvent ev) {
            try {
                // Exceptions here are ignored, so a failed command leaves the table change in
                // place without showing an error.
                CommandsDispatcher.getInstance().sendCommand(new CmdDirty(PolicyGroupsPanel.this.serverDesc));
                CommandsDispatcher.getInstance().sendCommand(new CmdRefresh());
            } 
            catch (Exception e) {
                // do nothing
            }
        }
    }

    /**
     * Raises a rows-updated event for the selected row only. Unlike a full data change, this keeps
     * the selection, and it does nothing when no row is selected.
     */
    private void refreshSelectedRow() {
        int row = wndTable.getSelectedRow();
        if (row >= 0) {
            wndTable.getTableModel().fireTableRowsUpdated(row, row);
        }
    }

    /**
     * With a group selected, the right-hand panel shows its rules, is enabled throughout, and
     * selects its first rule. In every other case it is cleared and disabled.
     */
    private void updateRulesPanel() {
        int row = this.wndTable.getSelectedRow();
        // The nonNull check covers getItem returning null for a row index that is otherwise valid.
        // That case falls through to the clear-and-disable branch.
        if (row >= 0) {
            IPolicyRulesGroup group = this.wndTable.getTableModel().getItem(row);
            if (Objects.nonNull(group)) {
                this.wndRulesPanel.setRulesGroupCollection(group);
                setComponentTreeEnabled(this.wndRulesPanel, true);
                this.wndRulesPanel.selectFirstRule();
                return;
            }
        }
        this.wndRulesPanel.clearRulesGroupCollection();
        setComponentTreeEnabled(this.wndRulesPanel, false);
    }

    /**
     * Recursively sets the enabled state of the container and of every component nested inside it.
     * Disabling only the top panel would leave its child fields and buttons clickable, which is
     * why the recursion is needed.
     */
    private void setComponentTreeEnabled(final Container container, final boolean enabled) {
        container.setEnabled(enabled);
        for (final Component component : container.getComponents()) {
            // Swing components are themselves Containers, so they take the recursive branch. The
            // else branch is reached only by plain AWT components that are not containers.
            if (component instanceof Container) {
                setComponentTreeEnabled((Container) component, enabled);
            } else {
                component.setEnabled(enabled);
            }
        }
    }

    /**
     * Forwards the license to the rules panel only. This panel's own controls do not depend on it.
     */
    public void setLicense(ILicense license)
    {
        this.wndRulesPanel.setLicense(license);
    }

    @Override
    public String getTitle() {
        return "Policy Rules";
    }

    /**
     * Returns the collection held by the table model, with all edits made through this panel
     * included.
     */
    public IPolicyRulesGroup getRulesGroupCollection() {
        return this.wndTable.getTableModel().getRulesGroupCollection();
    }

    /**
     * These setters switch the Actions popup items and Move buttons that updateControlsState
     * controls. The right-click menu sets its own items in createContextMenu.
     */
    private void setEnabledMenuItemClone(boolean value)
    {
        this.wndMenuItemClone.setEnabled(value);
    }

    
    private void setEnabledMenuItemEdit(boolean value)
    {
        this.wndMenuItemEdit.setEnabled(value);
    }

    private void setEnabledMenuItemEnableDisable(boolean value)
    {
        this.wndMenuItemEnableDisable.setEnabled(value);
    }
    
    private void setButtonMoveUpEnable(boolean value)
    {
        this.wndButtonMoveUp.setEnabled(value);
    }
    
    private void setButtonMoveDownEnable(boolean value)
    {
        this.wndButtonMoveDown.setEnabled(value);
    }
    private void setMenuItemRemoveEnable(boolean value)
    {
        this.wndMenuItemRemove.setEnabled(value);
        
    }
    /**
     * Builds a new context menu on every call, with new listener instances. The row-bound items
     * (Edit, Clone, Remove, Enable/Disable, Move Up/Down) are enabled only when row is not -1.
     */
    private JPopupMenu createContextMenu(int row) {
        
        JPopupMenu popup;

        boolean selected = (row != -1);

        // With no row, the toggle item is labelled "Enable". It is disabled in that case anyway.
        String enableDisableText = "Enable";
        if (selected) {
            IActionDesc at = this.wndTable.getTableModel().getItem(row);
            enableDisableText = at.isActive() ? "Disable" : "Enable";
        }

        // These use the same edge rules as updateControlsState: Move Up is off on row 0 and Move
        // Down on the last row. Both are ANDed with selected below, since -1 would pass these
        // checks.
        boolean enableButtonUp = (row == 0) ? false : true;
        boolean enableButtonDown = row == (this.wndTable.getRowCount() - 1) ? false : true;

        popup = new JPopupMenu();
        JMenuItem mi;
        mi = new JMenuItem("Add Group...");
        mi.addActionListener(new ButtonAddNewActionListener());
        popup.add(mi);
        
        mi = new JMenuItem("Edit Group Name...");
        mi.addActionListener(new ButtonEditActionListener());
        mi.setEnabled(selected);
        popup.add(mi);
        
        mi = new JMenuItem("Clone...");
        mi.addActionListener(new ButtonCloneActionListener());
        mi.setEnabled(selected);
        popup.add(mi);

        popup.addSeparator();
        
        mi = new JMenuItem("Remove");
        mi.addActionListener(new ButtonRemoveActionListener());
        mi.setEnabled(selected);
        popup.add(mi);
        
        mi = new JMenuItem("Remove All");
        // Remove All, Enable All and Disable All do not need a selection, so they stay enabled
        // even when the pointer is below the last row.
        mi.addActionListener(new ButtonRemoveAllActionListener());
        popup.add(mi);

        popup.addSeparator();
        
        mi = new JMenuItem(enableDisableText);
        mi.addActionListener(new ButtonEnableDisableActionListener());
        mi.setEnabled(selected);
        popup.add(mi);

        mi = new JMenuItem("Enable All");
        mi.addActionListener(new ButtonEnableDisableAllActionListener(true));
        popup.add(mi);
        
        mi = new JMenuItem("Disable All");
        mi.addActionListener(new ButtonEnableDisableAllActionListener(false));
        popup.add(mi);

        popup.addSeparator();

        mi = new JMenuItem("Move Up");
        mi.addActionListener(new ButtonMoveUpDownActionListener(true));
        mi.setEnabled(selected && enableButtonUp);
        popup.add(mi);
        
        mi = new JMenuItem("Move Down");
        mi.addActionListener(new ButtonMoveUpDownActionListener(false));
        mi.setEnabled(selected && enableButtonDown);
        popup.add(mi);

        return popup;
    }

    @Override
    public OnlineHelpUrl getHelpUrl()
    {
        return OnlineHelpUrl.POLICY_RULES_PANEL;
    }
}
