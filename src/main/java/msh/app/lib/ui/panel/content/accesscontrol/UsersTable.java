/*
 * JTable for the user list, backed by a single-column UsersTableModel. Each edit passes through to
 * the model and then sets the selection so that the affected row, or its neighbour, is selected.
 * Only one row can be selected at a time, the header cannot be reordered, and column 0 uses
 * UsersTableRenderer.
 */
package msh.app.lib.ui.panel.content.accesscontrol;

import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import msh.app.lib.ac.AccessControlUser;
import msh.lib.base.ac.iface.IAccessControlUser;
import msh.lib.base.ac.iface.IAccessControlUsers;

public class UsersTable extends JTable {
    private static final long serialVersionUID = -2695263814143172562L;
    private UsersTableModel model = new UsersTableModel();

    public UsersTable() {
        super();

        setModel(model);
        setShowGrid(false);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setIntercellSpacing(new Dimension(0, 0));
        setRowHeight(30);
        setFillsViewportHeight(true);
        setFocusable(false);

        getTableHeader().setReorderingAllowed(false);
        getTableHeader().setEnabled(false);

        getColumnModel().getColumn(0).setCellRenderer(new UsersTableRenderer());
    }

    public void addUser(AccessControlUser user) {
        model.addUser(user);
        // The model's full data change clears the selection, so toggling the new last row, which
        // is then unselected, selects it.
        changeSelection(getRowCount() - 1, 0, true, false);
    }

    public IAccessControlUser getUserAt(int row) {
        return model.getUserAt(row);
    }

    public void setUserAt(int index, AccessControlUser user) {
        model.setUserAt(index, user);
        changeSelection(index, 0, true, false);
    }

    public void removeUserAt(int index) {
        model.removeUserAt(index);

        // Keeps the selection at the same index, or on the new last row if the last row was
        // removed; for example, removing index 2 of 3 rows selects index 1.
        int newrow = index >= getRowCount() ? getRowCount() - 1 : index;
        changeSelection(newrow, 0, true, false);
    }

    public void setUsers(IAccessControlUsers users) {
        model.setUsers(users);
    }

    public IAccessControlUsers getUsers() {
        return model.getUsers();
    }

    public boolean hasUser(String login) {
        return model.hasUser(login);
    }
}
