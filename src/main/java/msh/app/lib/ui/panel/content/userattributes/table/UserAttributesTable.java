/*
 * Shows one user's attributes in a two-column table backed by its own UserAttributesTableModel,
 * with a single selectable row, 30-pixel rows, no grid or cell gaps, and a header that cannot be
 * reordered or clicked.
 */
package msh.app.lib.ui.panel.content.userattributes.table;

import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import lombok.Getter;

public class UserAttributesTable extends JTable
{
    /**
     * Lombok generates getTableModel(), giving callers the typed model for setUsersAttributes.
     */
    @Getter
    private final UserAttributesTableModel tableModel = new UserAttributesTableModel();

    public UserAttributesTable()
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
