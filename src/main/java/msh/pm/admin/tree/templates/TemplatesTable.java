/*
 * Single-column JTable over a list owned by the caller, sorted case-insensitively by template
 * name. The model is addressed by model indexes, and the table's methods convert between those and
 * the rows the user sees. After an add, replace or remove, the affected row is selected (where one
 * remains) and scrolled into view. The sort order means a view row and a model row can differ for
 * the same template.
 */
package msh.pm.admin.tree.templates;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

import msh.app.lib.ui.template.TemplateViewDto;

/**
 * Single-selection table of templates sorted by name, like the attachments table; every public
 * method works in view rows and converts to model rows.
 */
public class TemplatesTable extends JTable {
	private static final long serialVersionUID = 1L;

	private final TemplatesTableModel model;
	/**
	 * The sorter orders rows by column 0 ascending; its comparator ignores case, so "apple" sorts
	 * before "Banana".
	 */
	private final TableRowSorter<TemplatesTableModel> tableRowSorter;

	public TemplatesTable(List<TemplateViewDto> templates) {
		this.model = new TemplatesTableModel(templates);
		setModel(this.model);
		setBorder(null);
		setShowGrid(false);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setIntercellSpacing(new Dimension(0, 0));
		setRowHeight(30);
		setFillsViewportHeight(true);
		setFocusable(true);
		getTableHeader().setReorderingAllowed(false);

		this.tableRowSorter = new TableRowSorter<>(this.model);
		this.tableRowSorter.setComparator(0, String.CASE_INSENSITIVE_ORDER);
		this.tableRowSorter.setSortKeys(List.of(new RowSorter.SortKey(0, SortOrder.ASCENDING)));
		setRowSorter(tableRowSorter);
	}

	public TemplatesTableModel getTableModel() {
		return this.model;
	}

	public TemplateViewDto getSelectedTemplate() {
		// Expects a selected row; the selected view row is converted to a model index before the
		// list is read.
		return this.model.getItemAt(convertRowIndexToModel(getSelectedRow()));
	}

	public void addTemplate(TemplateViewDto template) {
		this.model.addItem(template);
		// A new item is appended at the end of the model, but the sorter may show it elsewhere.
		// For example, "Alpha" added after "Zed" appears at view row 0, hence the conversion to a
		// view index.
		final int viewIndex = convertRowIndexToView(this.model.getRowCount() - 1);
		setRowSelectionInterval(viewIndex, viewIndex);
		scrollRectToVisible(new Rectangle(getCellRect(viewIndex, 0, true)));
	}

	public void replaceSelectedTemplate(TemplateViewDto template) {
		this.model.setItemAt(convertRowIndexToModel(getSelectedRow()), template);
		// The selected row is read again after re-sorting, because the renamed template may have
		// moved to a different view position.
		sort();
		scrollRectToVisible(new Rectangle(getCellRect(getSelectedRow(), 0, true)));
	}

	public void removeSelectedTemplate() {
		final int modelIndex = convertRowIndexToModel(getSelectedRow());
		this.model.removeItemAt(modelIndex);
		// Picks the same model index, or the last item if the removed one was last. With three
		// items, removing index 2 selects index 1, and removing index 0 selects the new index 0.
		// An empty list leaves nothing selected.
		final int newSelectedRow = (modelIndex >= this.model.getRowCount()) ? this.model.getRowCount() - 1 : modelIndex;
		if (newSelectedRow < 0) {
			return;
		}
		final int viewIndex = convertRowIndexToView(newSelectedRow);
		setRowSelectionInterval(viewIndex, viewIndex);
		scrollRectToVisible(new Rectangle(getCellRect(viewIndex, 0, true)));
	}

	public void sort() {
		// Makes the sorter re-sort all rows, for example after a name changes in place.
		this.tableRowSorter.allRowsChanged();
	}

	public void removeAllTemplates() {
		this.model.removeAll();
	}

	/**
	 * One "Name" column over the list of templates; the list passed in is changed in place.
	 */
	public static class TemplatesTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;

		/**
		 * This is the caller's list, not a copy; every add, set, remove and clear changes it, so
		 * it must be mutable.
		 */
		private final List<TemplateViewDto> collection;

		public TemplatesTableModel(List<TemplateViewDto> templates) {
			this.collection = templates;
		}

		@Override
		public int getColumnCount() {
			return 1;
		}

		@Override
		public int getRowCount() {
			return this.collection.size();
		}

		@Override
		public Object getValueAt(int row, int col) {
			return this.collection.get(row).name();
		}

		@Override
		public String getColumnName(int column) {
			return "Name";
		}

		public void addItem(TemplateViewDto template) {
			this.collection.add(template);
			// fireTableDataChanged refreshes the whole table and drops the selection, which is why
			// addTemplate and removeSelectedTemplate select a row afterwards.
			fireTableDataChanged();
		}

		public void removeItemAt(int index) {
			this.collection.remove(index);
			fireTableDataChanged();
		}

		public TemplateViewDto getItemAt(int index) {
			return this.collection.get(index);
		}

		public void setItemAt(int index, TemplateViewDto template) {
			this.collection.set(index, template);
			fireTableRowsUpdated(index, index);
		}

		public void removeAll() {
			this.collection.clear();
			fireTableDataChanged();
		}
	}
}
