/*
 * Single-column Swing table of test messages, drawn by RulesTesterTableRenderer over a
 * RulesTesterTableModel it owns. Callers add, replace, read and remove messages through this
 * class, which forwards to the model and turns the view's selected row into a model index.
 */
package msh.pm.admin.tree.rulestester;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import lombok.Getter;

import msh.app.lib.rulestester.TestMessage;

public class RulesTesterTable extends JTable {
    @Getter
    private final RulesTesterTableModel model = new RulesTesterTableModel();


    public RulesTesterTable() {
        super();
        setModel(model);
        setBorder(null);
        setShowGrid(false);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setIntercellSpacing(new Dimension(0, 1));
        setRowHeight(40);
        // Only column 0 exists, so this renderer draws every cell; it paints the sent date,
        // subject and sender lines from the whole message.
        getColumnModel().getColumn(0).setCellRenderer(new RulesTesterTableRenderer());
        setFillsViewportHeight(true);
        setFocusable(true);

        // Disable column reordering and resizing
        getTableHeader().setReorderingAllowed(false);
        getTableHeader().setEnabled(false);
    }


    /**
     * The model re-sorts newest first, so row 0 is the newest message by sent date; it is the
     * added one only when no other message is newer.
     */
    public void addTestMessage(TestMessage testMessage) {
        model.addItem(testMessage);
        setRowSelectionInterval(0, 0);
        scrollRectToVisible(new Rectangle(getCellRect(0, 0, true)));
    }


    public void setTestMessages(List<TestMessage> testMessages) {
        model.setCollection(testMessages);
    }


    public List<TestMessage> getTestMessages() {
        return model.getItems();
    }


    public TestMessage getSelectedTestMessage() {
        var selectedRow = getSelectedRow();
        if (selectedRow < 0) {
            return null;
        }
        return model.getItemAt(convertRowIndexToModel(selectedRow));
    }


    public void removeSelectedTestMessage() {
        var selectedRow = getSelectedRow();
        if (selectedRow < 0) {
            return;
        }
        model.removeItemAt(convertRowIndexToModel(selectedRow));
    }


    public void removeAllTestMessages() {
        model.removeAllItems();
    }

}
