/*
 * Editable list of attachments for the rules tester, kept sorted by lower-cased file name. The
 * outer table turns user actions into model calls and then moves the selection: onto an added
 * attachment, or after a removal onto the row that took the removed one's place. The nested model
 * holds the collection by reference and fires a full data-changed event after every change.
 */
package msh.pm.admin.tree.rulestester.attachments;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import msh.app.lib.Attachment;
import msh.app.lib.AttachmentCollection;

public class AttachmentsTable extends JTable {
    private final AttachmentsTableModel attachmentsTableModel = new AttachmentsTableModel();


    public AttachmentsTable() {
        setModel(attachmentsTableModel);
        setBorder(null);
        setShowGrid(false);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setIntercellSpacing(new Dimension(0, 0));
        setRowHeight(30);
        setFillsViewportHeight(true);
        setFocusable(true);

        getTableHeader().setReorderingAllowed(false);
        getTableHeader().setEnabled(false);

        var rightAlignRenderer = new DefaultTableCellRenderer();
        rightAlignRenderer.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
        // Column 2 holds the size in bytes, right-aligned so the numbers line up.
        getColumnModel().getColumn(2).setCellRenderer(rightAlignRenderer);
    }


    public AttachmentCollection getAttachmentCollection() {
        // Returns the model's own collection, the one that additions and removals change.
        return attachmentsTableModel.attachmentCollection;
    }


    public void setAttachmentCollection(AttachmentCollection attachmentCollection) {
        attachmentsTableModel.setAttachmentCollection(attachmentCollection);
    }


    public void addAttachment(Attachment attachment) {
        var index = attachmentsTableModel.addAttachment(attachment);
        // The index is looked up after sorting, so it points at the attachment's new place.
        setRowSelectionInterval(index, index);
    }


    public void removeSelectedAttachment() {
        var row = getSelectedRow();
        if (row < 0) {
            return;
        }
        var nextRow = attachmentsTableModel.removeAttachment(row);
        if (nextRow >= 0) {
            setRowSelectionInterval(nextRow, nextRow);
        }
    }




    private static class AttachmentsTableModel extends AbstractTableModel {
        private static final List<ColumnUI> COLUMNS = new ArrayList<>() {{
            add(new ColumnUI(0, "File name", Attachment::fileName));
            // A missing content type is shown as an empty cell.
            add(new ColumnUI(1, "Content type", attachment -> Objects.toString(attachment.contentType(), "")));
            add(new ColumnUI(2, "Size (bytes)", attachment -> String.valueOf(attachment.size())));
        }};

        private AttachmentCollection attachmentCollection = new AttachmentCollection();


        @Override
        public int getRowCount() {
            return attachmentCollection.size();
        }


        @Override
        public String getColumnName(int column) {
            return COLUMNS.get(column).name();
        }


        @Override
        public int getColumnCount() {
            return COLUMNS.size();
        }


        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            var attachment = attachmentCollection.get(rowIndex);
            return COLUMNS.get(columnIndex).accessor.apply(attachment);
        }


        public int addAttachment(Attachment attachment) {
            attachmentCollection.add(attachment);
            // Every add re-sorts, so file names compared without case decide the row order, e.g.
            // b.txt, A.pdf become A.pdf, b.txt.
            attachmentCollection.sort(Comparator.comparing(a -> a.fileName().toLowerCase()));
            fireTableDataChanged();
            return attachmentCollection.indexOf(attachment);
        }


        public int removeAttachment(int row) {
            attachmentCollection.remove(row);
            fireTableDataChanged();
            // Row to select next, or -1 when nothing is left: removing row 2 of 3 leaves 2 rows,
            // so min(2, 1) selects the new last row; removing row 0 selects the new row 0.
            return attachmentCollection.isEmpty() ? -1 : Math.min(row, attachmentCollection.size() - 1);
        }


        public void setAttachmentCollection(AttachmentCollection attachmentCollection) {
            this.attachmentCollection = attachmentCollection;
            // Sorted on arrival too, so a set collection and later additions follow the same
            // order.
            this.attachmentCollection.sort(Comparator.comparing(a -> a.fileName().toLowerCase()));
            fireTableDataChanged();
        }




        private record ColumnUI(
                int id, String name, Function<Attachment, String> accessor
        ) {}

    }

}
