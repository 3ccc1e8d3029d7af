/*
 * Backs a one-column table that lists each user as the display name followed by the email in angle
 * brackets. setUsersAttributesList stores a copy sorted by email, ignoring case, and fires a full
 * data change. getSelectedEmailAt reads from that same sorted copy, so a row index from the table
 * maps straight to the email that row shows.
 */
package msh.app.lib.ui.panel.content.userattributes.table;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Objects;
import java.util.Optional;

import javax.swing.table.AbstractTableModel;

import msh.app.lib.userattributes.UserAttributes;
import msh.app.lib.userattributes.UsersAttributesList;
import msh.lib.base.helpers.StringHelper;

public class UserAttributesEmailsTableModel extends AbstractTableModel
{
    public static final int COLUMN_USER = 0;

    private UsersAttributesList usersAttributesList;

    @Override
    public int getRowCount()
    {
        // Zero rows while no list has been set or after it was cleared with null.
        return Optional.ofNullable(usersAttributesList)
                .map(ArrayList::size)
                .orElse(0);
    }

    @Override
    public int getColumnCount()
    {
        return 1;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        // A null list or a row past the end answers null instead of throwing.
        if (Objects.isNull(usersAttributesList) || rowIndex >= usersAttributesList.size())
        {
            return null;
        }

        UserAttributes ua = usersAttributesList.get(rowIndex);
        String value = "%s <%s>".formatted(ua.displayName(), ua.email());
        return value;
    }

    @Override
    public String getColumnName(int column)
    {
        if (column == COLUMN_USER)
        {
            return "Users";
        }

        return super.getColumnName(column);
    }

    public String getSelectedEmailAt(int index)
    {
        // A null list, or a user whose email is null, yields StringHelper.empty(); an index
        // outside the list still throws from get.
        return Optional.ofNullable(usersAttributesList)
                .map(list -> list.get(index))
                .map(UserAttributes::email)
                .orElse(StringHelper.empty());
    }

    public void setUsersAttributesList(UsersAttributesList usersAttributesList)
    {
        if (Objects.isNull(usersAttributesList))
        {
            this.usersAttributesList = null;
        }
        else
        {
            // Make a local copy from the putted list and sort it
            UsersAttributesList sorted = new UsersAttributesList(usersAttributesList);
            sorted.sort(Comparator.comparing(UserAttributes::email, String.CASE_INSENSITIVE_ORDER));

            this.usersAttributesList = sorted;
        }

        // Fired in both branches so the table re-reads the row count and values, including
        // dropping to zero rows after a null.
        fireTableDataChanged();
    }
}
