/*
 * A single-column Swing table that lists TimeRangeReqDesc entries as HTML labels with no header.
 * The nested Model holds the list, and the Renderer draws each row. The table's add, set and
 * removeSelected methods change the model and then move the selection to the affected row.
 */
package msh.app.lib.ui.wizard.scheduler;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import lombok.Getter;

import msh.app.lib.req.desc.TimeRangeReqDesc;

@SuppressWarnings("serial")
public class WizardPageTimeSchedulerTable extends JTable {

    /**
     * Each model mutation fires fireTableDataChanged, which makes JTable clear its selection; that
     * is why the table methods select a row again afterwards.
     */
    private final Model model = new Model();
    private final Renderer renderer = new Renderer();

    public WizardPageTimeSchedulerTable() {
        setModel(model);
        // Taller than the 32px div built in getValueAt, so each row keeps some spare space below
        // its text.
        setRowHeight(40);
        setFocusable(true);
        setIntercellSpacing(new Dimension(0, 0));
        setShowGrid(false);
        this.setFillsViewportHeight(true);

        getTableHeader().setReorderingAllowed(false);
        getTableHeader().setEnabled(false);
        getTableHeader().setVisible(false);
        // Zero preferred size makes the hidden header take no height.
        getTableHeader().setPreferredSize(new Dimension(0, 0));

        getColumnModel().getColumn(0).setCellRenderer(renderer);
    }

    public void add(TimeRangeReqDesc item) {
        model.add(item);
        // With toggle true and extend false, the row's selection is flipped; because the
        // data-changed event has just cleared it, the new last row ends up selected.
        changeSelection(model.getRowCount() - 1, 0, true, false);
    }

    public void set(int index, TimeRangeReqDesc item) {
        model.set(index, item);
        changeSelection(index, 0, true, false);
    }

    @Override
    public void remove(int selectedRow) {
        // Overrides Container.remove(int), so on this table it deletes a model row rather than a
        // child component, and it selects nothing afterwards.
        model.remove(selectedRow);
    }

    public TimeRangeReqDesc getSelectedItem() {
        // With no selection, getSelectedRow returns -1 and List.get throws
        // IndexOutOfBoundsException.
        return model.get(getSelectedRow());
    }

    public void removeSelected() {
        int[] selectedRows = getSelectedRows();
        // Needs at least one selected row, or indexing the empty array throws; the indices come
        // back in ascending order.
        var firstSelectedRow = selectedRows[0];
        // Remove from the last row backwards so the remaining indices stay valid
        for (var index = selectedRows.length - 1; index >= 0; index--) {
            model.remove(selectedRows[index]);
        }

        // Example: with rows 0 to 4 and rows 3 and 4 removed, 3 rows remain; firstSelectedRow 3 is
        // not less than 3, so row 2 is selected, and -1 results when every row was removed.
        var newSelectedRow = (firstSelectedRow >= model.getRowCount()) ? model.getRowCount() - 1 : firstSelectedRow;
        changeSelection(newSelectedRow, 0, true, false);
    }

    public static class Renderer extends DefaultTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            var label = new JLabel();
            label.setText((String) value);
            label.setVerticalAlignment(JLabel.TOP);
            // Only selected labels are opaque, so unselected rows show the table's own background.
            if (isSelected) {
                label.setOpaque(true);
                label.setBackground(UIManager.getColor("Table.selectionBackground"));
            }
            return label;
        }
    }

    @Getter
    public static class Model extends AbstractTableModel {

        private List<TimeRangeReqDesc> collection = new ArrayList<>();

        @Override
        public int getRowCount() {
            return collection.size();
        }

        @Override
        public int getColumnCount() {
            return 1;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            var item = collection.get(rowIndex);
            var html = "<html><div style='height:32px; vertical-align:top;'>%s</div></html>";
            return html.formatted(item.getDisplayValue(null));
        }

        public void add(TimeRangeReqDesc item) {
            collection.add(item);
            fireTableDataChanged();
        }

        public void set(int index, TimeRangeReqDesc item) {
            collection.set(index, item);
            fireTableDataChanged();
        }

        public void remove(int selectedRow) {
            collection.remove(selectedRow);
            fireTableDataChanged();
        }

        public TimeRangeReqDesc get(int selectedRow) {
            return collection.get(selectedRow);
        }

        public void setCollection(List<TimeRangeReqDesc> customEntries) {
            // Stores a copy, so later changes to customEntries don't reach the table; no model
            // event is fired here.
            collection = new ArrayList<>(customEntries);
        }

    }

    /**
     * Returns the model's own list through the Lombok getter, so changing it skips the model
     * events.
     */
    public List<TimeRangeReqDesc> getCollection() {
        return model.getCollection();
    }

    public void setCollection(List<TimeRangeReqDesc> customEntries) {
        model.setCollection(customEntries);
    }

}
