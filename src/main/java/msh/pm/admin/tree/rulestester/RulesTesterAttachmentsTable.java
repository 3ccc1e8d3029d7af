/*
 * Shows a read-only list of attachments in a Swing table backed by its own model. The constructor
 * fixes the look once: no grid, 30-pixel rows, single selection, and a header that can be neither
 * reordered nor clicked.
 */
package msh.pm.admin.tree.rulestester;

import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import msh.app.lib.AttachmentCollection;

public class RulesTesterAttachmentsTable extends JTable {
    private final RulesTesterAttachmentsTableModel tableModel = new RulesTesterAttachmentsTableModel();


    public RulesTesterAttachmentsTable() {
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


    /**
     * Replaces what is shown; the model then redraws all rows.
     */
    public void setAttachmentsCollection(AttachmentCollection attachmentCollection) {
        tableModel.setAttachmentCollection(attachmentCollection);
    }

}
