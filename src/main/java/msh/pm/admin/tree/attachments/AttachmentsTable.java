/*
 * Single-selection table over an AttachmentsTableModel, sorted by attachment name in ascending
 * order through its own TableRowSorter. Methods that add, replace or remove a row change the
 * model, then map between model and view indexes to select and scroll to the affected row. Callers
 * must have one row selected before calling the get, replace or remove methods, since these
 * convert getSelectedRow.
 */
package msh.pm.admin.tree.attachments;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.TableRowSorter;

import msh.app.lib.attachments.StoredAttachment;

public class AttachmentsTable extends JTable {
    private static final long serialVersionUID = 1L;

    private final AttachmentsTableModel model;
    private final TableRowSorter<AttachmentsTableModel> tableRowSorter;

    public AttachmentsTable(List<StoredAttachment> attachments) {
        this.model = new AttachmentsTableModel(attachments);
        setModel(this.model);
        setBorder(null);
        setShowGrid(false);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setIntercellSpacing(new Dimension(0, 0));
        setRowHeight(30);
        setFillsViewportHeight(true);
        setFocusable(true);
        getTableHeader().setReorderingAllowed(false);

        // The single sort key is the name column ascending; the header still lets the user sort on
        // other columns.
        this.tableRowSorter = new TableRowSorter<AttachmentsTableModel>(this.model);
        final ArrayList<RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>();
        sortKeys.add(new RowSorter.SortKey(AttachmentsTableModel.COLUMN_NAME, SortOrder.ASCENDING));
        this.tableRowSorter.setSortKeys(sortKeys);
        setRowSorter(tableRowSorter);
    }

    public AttachmentsTableModel getTableModel() {
        return this.model;
    }

    public StoredAttachment getSelectedAttachment() {
        // Converts the view row to the model row because the sorter reorders rows; with no
        // selection getSelectedRow is -1 and the conversion throws.
        return this.model.getItemAt(convertRowIndexToModel(getSelectedRow()));
    }

    public void addAttachment(StoredAttachment attachment) {
        this.model.addItem(attachment);
        // The new item is last in the model, but the sorter may place it anywhere: for names "b",
        // "c" plus a new "a", model index 2 maps to view row 0.
        final int modelIndex = this.model.getRowCount() - 1;
        final int viewIndex = convertRowIndexToView(modelIndex);
        setRowSelectionInterval(viewIndex, viewIndex);
        scrollRectToVisible(new Rectangle(getCellRect(viewIndex, 0, true)));
    }

    public void replaceSelectedAttachment(StoredAttachment attachment) {
        final int modelIndex = convertRowIndexToModel(getSelectedRow());
        this.model.setItemAt(modelIndex, attachment);
        // Changing a name can change its sorted position, so all rows are re-sorted, and
        // getSelectedRow is read again to scroll to where the row moved.
        sort();
        scrollRectToVisible(new Rectangle(getCellRect(getSelectedRow(), 0, true)));
    }

    public void removeSelectedAttachment() {
        final int modelIndex = convertRowIndexToModel(getSelectedRow());
        this.model.removeItemAt(modelIndex);
        // Keeps the same model index when possible, otherwise the last one: removing index 2 of
        // three rows leaves two and selects index 1. Removing the only row gives -1 and returns
        // with nothing selected.
        final int newSelectedRow = (modelIndex >= this.model.getRowCount()) ? this.model.getRowCount() - 1 : modelIndex;
        if (newSelectedRow < 0) {
            return;
        }
        final int viewIndex = convertRowIndexToView(newSelectedRow);
        setRowSelectionInterval(viewIndex, viewIndex);
        scrollRectToVisible(new Rectangle(getCellRect(viewIndex, 0, true)));
    }

    public void sort() {
        // Makes the sorter re-sort every row under its current keys.
        this.tableRowSorter.allRowsChanged();
    }

    public void removeAllAttachments() {
        this.model.removeAll();
    }

}
