/*
 * Lists LdapSchema objects in a headerless, read-only, single-selection table sorted by name, with
 * a fixed-width, right-aligned second column. The inner model wraps an LdapSchemas list.
 * setSchemas swaps in a clone of the given list, and getSchemas returns the model's current list.
 * add, setAt and removeAt change single rows and fire matching events.
 */
package msh.app.lib.ui.dlg.ldap;

import java.awt.Dimension;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import msh.app.lib.ldap.scheme.LdapSchema;
import msh.app.lib.ldap.scheme.LdapSchemas;

public class LdapSchemasTable extends JTable {

	private static final long serialVersionUID = 5944458649490572159L;

	public class LdapSchemasTableModel extends AbstractTableModel {

		private static final long serialVersionUID = -8900129638400255548L;

		private LdapSchemas list = new LdapSchemas();

		public static final int COLUMN_NAME = 0;
		public static final int COLUMN_EDITABLE = 1;

		@Override
		public int getColumnCount() {
			return 2;
		}

		@Override
		public int getRowCount() {
			return list.size();
		}

		@Override
		public Object getValueAt(int row, int col) {
			LdapSchema value = list.get(row);
			switch (col) {
			case COLUMN_NAME:
				return value.getName();
			case COLUMN_EDITABLE:
				// This column shows an empty string for every schema.
				return "";
			}
			return null;
		}

		@Override
		public String getColumnName(int column) {
			switch (column) {
			case COLUMN_NAME:
				return "Name";
			case COLUMN_EDITABLE:
				return "Editable";
			}
			return super.getColumnName(column);
		}

		@Override
		public boolean isCellEditable(int row, int column) {

			return false;
		}

		public void add(LdapSchema input) {
			list.add(input);
			fireTableRowsInserted(list.size() - 1, list.size() - 1);
		}

		public LdapSchema getAt(int row) {
			return list.get(row);
		}

		public void setAt(int row, LdapSchema input) {

			list.set(row, input);

			fireTableRowsUpdated(row, row);
		}

		public void removeAt(int row) {

			list.remove(row);

			fireTableRowsDeleted(row, row);
		}
	}

	private LdapSchemasTableModel model;

	public LdapSchemasTable() {

		model = new LdapSchemasTableModel();

		setModel(model);

		setBorder(null);

		setShowGrid(false);

		setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);

		setIntercellSpacing(new Dimension(0, 0));

		setRowHeight(20);

		setFillsViewportHeight(true);
		setFocusable(true);
		// With no header, the columns have no visible titles and cannot be sorted by clicking. The
		// ascending name sort below is set in code.
		setTableHeader(null);

		setAutoCreateRowSorter(true);
		getRowSorter().toggleSortOrder(0);

		// Equal minimum, preferred and maximum widths pin this column at 150 pixels, so resizing
		// only affects the Name column.
		getColumnModel().getColumn(LdapSchemasTableModel.COLUMN_EDITABLE).setMinWidth(150);
		getColumnModel().getColumn(LdapSchemasTableModel.COLUMN_EDITABLE).setPreferredWidth(150);
		getColumnModel().getColumn(LdapSchemasTableModel.COLUMN_EDITABLE).setMaxWidth(150);

		DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		getColumnModel().getColumn(LdapSchemasTableModel.COLUMN_EDITABLE).setCellRenderer(renderer);

		setRowSelectionAllowed(true);
	}

	/**
	 * Swaps in input.clone() and fires one full change event. input must not be null.
	 */
	public void setSchemas(LdapSchemas input) {

		model.list = input.clone();

		model.fireTableDataChanged();
	}

	/**
	 * Returns the model's own list object, so later add, setAt and removeAt calls change what the
	 * caller holds.
	 */
	public LdapSchemas getSchemas() {

		return model.list;
	}

	public void add(LdapSchema input) {

		this.model.add(input);
	}

	/**
	 * row is a model index; because of the name sort, a view row has to be converted with
	 * convertRowIndexToModel first.
	 */
	public LdapSchema getAt(int row) {

		return this.model.getAt(row);
	}

	public void setAt(int row, LdapSchema input) {

		this.model.setAt(row, input);
	}

	public void removeAt(int row) {

		this.model.removeAt(row);
	}
}
