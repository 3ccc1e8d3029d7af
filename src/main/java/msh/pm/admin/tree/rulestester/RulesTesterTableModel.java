/*
 * Holds the test messages behind RulesTesterTable in a private list kept newest first.
 * setCollection and addItem re-sort after changing the list, removals keep the existing order, and
 * every change fires a full data-changed event so the table redraws all rows.
 */
package msh.pm.admin.tree.rulestester;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import msh.app.lib.rulestester.TestMessage;

public class RulesTesterTableModel extends AbstractTableModel {
    public static final String[] COLUMN_NAMES = { "Test Messages" };

    private List<TestMessage> entries = new ArrayList<>();


    public RulesTesterTableModel() {
    }


    @Override
    public int getRowCount() {
        return entries.size();
    }


    @Override
    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }


    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        var value = entries.get(rowIndex);
        // Every cell yields the sender; the renderer ignores this value and reads the whole
        // message through getItemAt.
        return value.from();
    }


    @Override
    public String getColumnName(int column) {
        return COLUMN_NAMES[column];
    }


    public void setCollection(List<TestMessage> entries) {
        // Copying keeps the caller's list out of the in-place sort and out of later edits.
        this.entries = new ArrayList<>(entries);
        sortEntries();
        fireTableDataChanged();
    }


    public TestMessage getItemAt(int index) {
        return entries.get(index);
    }


    public List<TestMessage> getItems() {
        return List.copyOf(entries);
    }


    public void addItem(TestMessage testMessage) {
        entries.add(testMessage);
        sortEntries();
        fireTableDataChanged();
    }


    public void removeItemAt(int index) {
        entries.remove(index);
        fireTableDataChanged();
    }


    public void removeAllItems() {
        entries.clear();
        fireTableDataChanged();
    }


    private void sortEntries() {
        // Newest sentDate first, messages without a date last; e.g. dates 9:00, null, 10:00 end up
        // as 10:00, 9:00, null.
        entries.sort(Comparator.comparing(TestMessage::sentDate, Comparator.nullsLast(Comparator.reverseOrder())));
    }

}
