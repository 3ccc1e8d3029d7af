/*
 * Shows LDAP attributes as a read-only, single-selection table of two columns, name and first
 * value, sorted by name. The inner model holds the attribute list. setAttributes replaces that
 * list from an ILdapAttributes; add, setAt and removeAt change it row by row and fire matching
 * events. getAttributes copies the rows back into a new LdapAttributes.
 */
package msh.app.lib.ui.dlg.ldap;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import msh.app.lib.ldap.LdapAttributes;
import msh.app.lib.ldap.iface.ILdapAttribute;
import msh.app.lib.ldap.iface.ILdapAttributes;

public class LdapAttributesTable extends JTable {

	private static final long serialVersionUID = 5944458649490572159L;

	/**
	 * Builds a fresh LdapAttributes from the model's attributes in model order, not in the
	 * displayed sort order.
	 */
	public ILdapAttributes getAttributes() {

		ILdapAttributes attributes = new LdapAttributes();

		model.attributes.forEach(attr -> attributes.add(attr));

		return attributes;
	}

	private LdapAttributesTableModel model;

	public LdapAttributesTable() {

		model = new LdapAttributesTableModel();

		setModel(model);

		setBorder(null);

		setShowGrid(false);

		setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);

		setIntercellSpacing(new Dimension(0, 0));

		setRowHeight(20);

		setFillsViewportHeight(true);
		setFocusable(true);
		getTableHeader().setReorderingAllowed(false);
		// Column reordering is off and the header is disabled, which stops header clicks, so the
		// name sort set below stays in place.
		getTableHeader().setEnabled(false);

		setAutoCreateRowSorter(true);
		// Toggling an unsorted column starts it ascending, so rows appear sorted A to Z by name.
		getRowSorter().toggleSortOrder(0);
	}

	/**
	 * A null argument leaves the current rows unchanged. Otherwise the list is rebuilt from each
	 * id in getIds whose get returns a value, and one data-changed event redraws the table.
	 */
	public void setAttributes(ILdapAttributes attrs) {

		if (Objects.isNull(attrs)) {
			return;
		}

		this.model.attributes = new ArrayList<>();

		Set<String> ids = attrs.getIds();
		for (String id : ids) {

			Optional<ILdapAttribute> attribute = attrs.get(id);

			if (attribute.isPresent()) {
				this.model.attributes.add(attribute.get());
			}
		}

		this.model.fireTableDataChanged();
	}

	public void add(ILdapAttribute attribute) {

		this.model.add(attribute);
	}

	/**
	 * Rows here are model indices. With the name sort active, a view row from getSelectedRow has
	 * to go through convertRowIndexToModel first.
	 */
	public ILdapAttribute getAt(int selectedRow) {

		return this.model.getAt(selectedRow);
	}

	public void setAt(int selectedRow, ILdapAttribute attribute) {

		this.model.setAt(selectedRow, attribute);
	}

	public class LdapAttributesTableModel extends AbstractTableModel {

		private static final long serialVersionUID = -8900129638400255548L;

		private static final int COLUMN_NAME = 0;
		private static final int COLUMN_VALUE = 1;

		private List<ILdapAttribute> attributes = new ArrayList<ILdapAttribute>();

		@Override
		public int getColumnCount() {
			return 2;
		}

		@Override
		public int getRowCount() {
			return attributes.size();
		}

		@Override
		public Object getValueAt(int row, int col) {

			ILdapAttribute attr = attributes.get(row);

			switch (col) {
			case COLUMN_NAME:
				return attr.getName();
			case COLUMN_VALUE:
				// For a multi-valued attribute, only the first value is shown.
				return attr.getFirstValue();
			}
			return "";
		}

		@Override
		public String getColumnName(int column) {
			switch (column) {
			case COLUMN_NAME:
				return "Name";
			case COLUMN_VALUE:
				return "Value";
			}
			return super.getColumnName(column);
		}

		@Override
		public boolean isCellEditable(int row, int column) {

			return false;
		}

		public void add(ILdapAttribute attr) {

			this.attributes.add(attr);

			// The attribute is appended, so the inserted row is the last index: adding to a list
			// of three inserts row 3.
			fireTableRowsInserted(this.attributes.size() - 1, this.attributes.size() - 1);
		}

		public ILdapAttribute getAt(int row) {

			return this.attributes.get(row);
		}

		public void setAt(int row, ILdapAttribute attribute) {

			this.attributes.set(row, attribute);

			fireTableRowsUpdated(row, row);
		}

		public void removeAt(int row) {

			this.attributes.remove(row);

			fireTableRowsDeleted(row, row);
		}
	}

	public void removeAt(int row) {

		this.model.removeAt(row);
	}

}
