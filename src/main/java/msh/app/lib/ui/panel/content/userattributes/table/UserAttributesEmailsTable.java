/*
 * Lists users in a single-column table backed by its own UserAttributesEmailsTableModel, with one
 * selectable row at a time, 30-pixel rows, no grid or cell gaps, and a header that can be neither
 * reordered nor clicked.
 */
package msh.app.lib.ui.panel.content.userattributes.table;

import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import lombok.Getter;

public class UserAttributesEmailsTable extends JTable
{
    /**
     * Lombok generates getTableModel(), which gives callers the typed model for
     * setUsersAttributesList without casting getModel().
     */
    @Getter
    private final UserAttributesEmailsTableModel tableModel = new UserAttributesEmailsTableModel();

    public UserAttributesEmailsTable()
    {
        super();
        setModel(tableModel);
        setBorder(null);
        setShowGrid(false);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setIntercellSpacing(new Dimension(0, 0));
        setRowHeight(30);
        setFillsViewportHeight(true);
        setFocusable(true);
        getTableHeader().setReorderingAllowed(false);
        getTableHeader().setEnabled(false);
    }
}
