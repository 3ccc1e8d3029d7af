/*
 * Table model that turns an attachment collection into rows of text, with one row per attachment
 * and one column per entry of a fixed column list. Each cell is computed when asked for, by
 * applying that column's accessor to the attachment at the row index, so the model holds no copies
 * of the values.
 */
package msh.pm.admin.tree.rulestester;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javax.swing.table.AbstractTableModel;

import msh.app.lib.Attachment;
import msh.app.lib.AttachmentCollection;

public class RulesTesterAttachmentsTableModel extends AbstractTableModel {
    /**
     * Column order here is the table's column order: getColumnName and getValueAt index by list
     * position, not by the id field.
     */
    private static final List<ColumnUI> COLUMNS = new ArrayList<>() {{
        add(new ColumnUI(0, "Filename", Attachment::fileName));
        add(new ColumnUI(1, "Size", attachment -> String.valueOf(attachment.size())));
        add(new ColumnUI(2, "Content type", Attachment::contentType));
        add(new ColumnUI(3, "Transfer encoding", Attachment::contentTransferEncoding));
    }};

    /**
     * Starts empty so the table shows zero rows before any collection is set.
     */
    private AttachmentCollection attachmentCollection = new AttachmentCollection();


    @Override
    public int getRowCount() {
        return attachmentCollection.size();
    }


    @Override
    public int getColumnCount() {
        return COLUMNS.size();
    }


    @Override
    public String getColumnName(int column) {
        return COLUMNS.get(column).name;
    }


    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        var attachment = attachmentCollection.get(rowIndex);
        return COLUMNS.get(columnIndex).accessor.apply(attachment);
    }


    public void setAttachmentCollection(AttachmentCollection attachmentCollection) {
        this.attachmentCollection = attachmentCollection;
        fireTableDataChanged();
    }




    private record ColumnUI(
            int id, String name, Function<Attachment, String> accessor
    ) {}

}
