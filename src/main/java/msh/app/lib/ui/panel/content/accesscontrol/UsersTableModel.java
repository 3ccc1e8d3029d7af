/*
 * Single-column table model that shows each user's login, backed by an IAccessControlUsers list
 * that setUsers replaces as a whole. Every mutator changes the list and then fires a full data
 * change, so the table redraws all rows.
 */
package msh.app.lib.ui.panel.content.accesscontrol;

import javax.swing.table.AbstractTableModel;

import msh.app.lib.ac.AccessControlUser;
import msh.app.lib.ac.AccessControlUsers;
import msh.lib.base.ac.iface.IAccessControlUser;
import msh.lib.base.ac.iface.IAccessControlUsers;
import msh.lib.base.helpers.StringHelper;
import msh.lib.base.iface.IUserCredentials;

public class UsersTableModel extends AbstractTableModel {
    private static final long serialVersionUID = -7513261528694607988L;

    /**
     * Starts as a new AccessControlUsers so the table has a list before setUsers; if setUsers is
     * given null, getRowCount reports zero rows.
     */
    private IAccessControlUsers users = new AccessControlUsers();

    @Override
    public int getColumnCount() {
        return 1;
    }

    @Override
    public int getRowCount() {
        if (users == null)
            return 0;

        return users.size();
    }

    @Override
    public Object getValueAt(int row, int col) {
        // The column index is not used since there is only one column; the cell value is the
        // user's login.
        IAccessControlUser user = users.get(row);

        return user.getCredentials().getLogin();
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
            case 0:
                return "User";
            default:
                return super.getColumnName(column);
        }
    }

    public void addUser(AccessControlUser user) {
        users.add(user);
        fireTableDataChanged();
    }

    public IAccessControlUser getUserAt(int row) {
        return users.get(row);
    }

    public void setUserAt(int row, AccessControlUser user) {
        users.set(row, user);

        fireTableDataChanged();
    }

    public void removeUserAt(int row) {
        users.remove(row);
        fireTableDataChanged();
    }

    public IAccessControlUsers getUsers() {
        // Returns the field itself, so apply passes the model's own list object to the access
        // control.
        return users;
    }

    public void setUsers(IAccessControlUsers users) {
        this.users = users;

        fireTableDataChanged();
    }

    public boolean hasUser(String login) {
        // Users with null credentials are skipped; a match is decided by
        // StringHelper.equalsIgnoreCase on the login.
        for (IAccessControlUser user : users) {
            IUserCredentials credentials = user.getCredentials();

            if (credentials != null)
                if (StringHelper.equalsIgnoreCase(credentials.getLogin(), login))
                    return true;
        }

        return false;
    }
}
