/*
 * Table model over a list of StoredAttachment with three columns: name, file name and size. It
 * keeps the list it is given rather than a copy, so its add, set, remove and clear methods change
 * that list directly. Each mutator fires a change event so sorters and listeners can react.
 */
package msh.pm.admin.tree.attachments;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import msh.app.lib.attachments.StoredAttachment;

import org.apache.commons.io.FileUtils;

public class AttachmentsTableModel extends AbstractTableModel {
    /**
     * Column indexes used by getValueAt, getColumnName and the table's sort key; getColumnCount
     * must stay in step with them.
     */
    public static final int COLUMN_NAME = 0;
    public static final int COLUMN_FILE = 1;
    public static final int COLUMN_SIZE = 2;
    private static final long serialVersionUID = 1L;

    private final List<StoredAttachment> collection;

    public AttachmentsTableModel(List<StoredAttachment> attachments) {
        this.collection = attachments;
    }

    @Override
    public int getColumnCount() {
        return 3;
    }

    @Override
    public int getRowCount() {
        return this.collection.size();
    }

    @Override
    public Object getValueAt(int row, int col) {
        final StoredAttachment attachment = this.collection.get(row);
        final Object value;
        switch (col) {
            case COLUMN_NAME:
                value = attachment.name();
                break;
            case COLUMN_FILE:
                value = attachment.fileName();
                break;
            case COLUMN_SIZE:
                // Shown as readable text, so 2048 bytes appears as "2 KB".
                value = FileUtils.byteCountToDisplaySize(attachment.size());
                break;
            default:
                // Only columns 0 to 2 exist; any other index yields null.
                value = null;
                break;
        }
        return value;
    }

    @Override
    public String getColumnName(final int column) {
        final String columnName;
        switch (column) {
            case COLUMN_NAME:
                columnName = "Name";
                break;
            case COLUMN_FILE:
                columnName = "File";
                break;
            case COLUMN_SIZE:
                columnName = "Size";
                break;
            default:
                // Falls back to AbstractTableModel's default letter names for unknown columns.
                columnName = super.getColumnName(column);
                break;
        }
        return columnName;
    }

    public void addItem(final StoredAttachment attachment) {
        this.collection.add(attachment);
        // A full data-changed event, rather than a row insert, makes the sorter rebuild its
        // mapping before the table converts the new index.
        fireTableDataChanged();
    }

    public void removeItemAt(int index) {
        this.collection.remove(index);
        fireTableDataChanged();
    }

    public StoredAttachment getItemAt(final int index) {
        return this.collection.get(index);
    }

    public void setItemAt(final int index, final StoredAttachment attachment) {
        this.collection.set(index, attachment);
        // Fires an update only for the replaced row; the table re-sorts separately afterwards.
        fireTableRowsUpdated(index, index);
    }

    public void removeAll() {
        this.collection.clear();
        fireTableDataChanged();
    }
}
