/*
 * Single-column, header-less, read-only list of strings shown as a table. The table methods pass
 * straight through to the nested model, which keeps the strings in a list and fires a full
 * data-changed event after each change so the view redraws.
 */
package msh.pm.admin.tree.signatureposition;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class SignaturePositionTable extends JTable {

	private static final long serialVersionUID = 9068251838289298490L;

	private final SignaturePlaceTableModel model = new SignaturePlaceTableModel();

	/**
	 * @wbp.parser.constructor
	 */
	public SignaturePositionTable() {
		setModel(model);
		this.setBorder(null);
		this.setShowGrid(false);
		this.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
		this.setIntercellSpacing(new Dimension(0, 0));
		this.setRowHeight(25);
		this.setFillsViewportHeight(true);
		this.setFocusable(true);

		// A null header leaves only the rows visible, with no column title.
		this.setTableHeader(null);
	}

	public void add(String input) {
		model.add(input);
	}

	public String get(int at) {
		// Column 0 is the only column, and the row must be in range or the list throws.
		return (String) model.getValueAt(at, 0);
	}

	public void removeAt(int index) {
		model.removeAt(index);
	}

	public List<String> getItems() {
		return model.getItems();
	}

	public void setItems(List<String> items) {
		model.setItems(items);
	}

	public void clear() {
		model.clear();
	}

	public static class SignaturePlaceTableModel extends AbstractTableModel {
	
		private static final long serialVersionUID = -4441270917596590730L;
	
		private List<String> list = new ArrayList<String>();
	
		@Override
		public int getColumnCount() {
			return 1;
		}
	
		@Override
		public int getRowCount() {
			return list.size();
		}
	
		@Override
		public Object getValueAt(int row, int col) {
	
			return list.get(row);
		}
	
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}
	
		public void add(String input) {
			list.add(input);
			fireTableDataChanged();
		}
	
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			list.set(rowIndex, (String) aValue);
			fireTableDataChanged();
		}
	
		public void removeAt(int index) {
			list.remove(index);
			fireTableDataChanged();
		}
	
		public List<String> getItems() {
			// Returns the live backing list rather than a copy, so edits made through it fire no
			// change event.
			return list;
		}
	
		public void setItems(List<String> items) {
			// The given list becomes the backing list as is and stays shared with the caller.
			this.list = items;
			fireTableDataChanged();
		}
	
		public void clear() {
			list.clear();
			fireTableDataChanged();
		}
	}

}
