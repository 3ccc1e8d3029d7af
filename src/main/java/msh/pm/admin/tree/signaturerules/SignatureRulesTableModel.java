/*
 * Table model that shows the child actions of one rules group as rows, with an active checkbox
 * column and a read-only name column. Every read and edit goes to the group's action collection,
 * and each edit fires a change event so the table redraws.
 */
package msh.pm.admin.tree.signaturerules;

import java.io.Serial;

import javax.swing.table.AbstractTableModel;

import msh.app.lib.action.desc.ActionDescAdapter;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.action.iface.IActionDescCollection;
import msh.lib.base.iface.IContext;

public class SignatureRulesTableModel extends AbstractTableModel {

	public static final int COL_ACTIVE = 0;
	public static final int COL_NAME = 1;

	@Serial
	private static final long serialVersionUID = 8160844233155739205L;

	/**
	 * Default group whose name and display values are null; it is used until
	 * setRulesGroupCollection replaces it.
	 */
	private IActionDesc groups = new ActionDescAdapter() {

		@Serial
		private static final long serialVersionUID = 2192436511494240621L;

		@Override
		public String getActionName() {
			return null;
		}

		@Override
		public String getDisplayName() {
			return null;
		}

		@Override
		public String getDisplayValue(IContext context) {
			return null;
		}

	};

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public int getRowCount() {
		return groups.getActions().size();
	}

	@Override
	public Object getValueAt(int row, int col) {

		IActionDescCollection actions = groups.getActions();
		IActionDesc at = actions.getAt(row);

		switch (col) {
		case COL_ACTIVE:
			return at.isActive();
		case COL_NAME:
			return at.getActionName();
		default:
			break;
		}

		return null;
	}

	/** {@inheritDoc} */
	@Override
	public String getColumnName(int column) {
		switch (column) {
		case COL_ACTIVE:
			return "Active";
		case COL_NAME:
			return "Name";
		}
		// Reached only for columns beyond the two defined ones.
		return super.getColumnName(column);
	}

	/** {@inheritDoc} */
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {

		// Rows must hold ActionDescAdapter instances, because setActive is reached through that
		// type.
		ActionDescAdapter at = (ActionDescAdapter) groups.getActions().getAt(rowIndex);

		switch (columnIndex) {
		case COL_ACTIVE -> {
			// When the value comes from editing, it is a Boolean from the checkbox editor JTable
			// picks for the Boolean column class. Only the active column is editable, so only this
			// branch is reached that way.
			boolean active = (Boolean) aValue;
			at.setActive(active);
			fireTableRowsUpdated(rowIndex, rowIndex);
		}
		default -> {
			// nothing
		}
		}
		super.setValueAt(aValue, rowIndex, columnIndex);
	}

	/** {@inheritDoc} */
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return columnIndex == SignatureRulesTableModel.COL_ACTIVE;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Class<?> getColumnClass(int columnIndex) {
		switch (columnIndex) {
		case COL_ACTIVE:
			return Boolean.class;
		default:
			return String.class;
		}
	}

	public IActionDesc getItem(int row) {
		return groups.getActions().getAt(row);
	}

	public void addItem(IActionDesc action) {
		IActionDescCollection actions = groups.getActions();
		actions.add(action);
		fireTableDataChanged();
	}

	public IActionDesc getRulesGroupCollection() {
		return groups;
	}

	public void setRulesGroupCollection(IActionDesc collection) {
		// Swaps the group without firing a change event, so the table redraws only on a later
		// event.
		groups = collection;
	}

	public void setItem(int row, IActionDesc desc) {
		IActionDescCollection actions = groups.getActions();
		actions.setAt(row, desc);
		// Only this one row is reported as changed. Add and remove fire a full data change
		// instead, because the rows after them shift.
		fireTableRowsUpdated(row, row);
	}

	public void removeItem(int index) {
		groups.getActions().removeAt(index);
		fireTableDataChanged();
	}

	public void addItem(int index, IActionDesc item) {
		groups.getActions().add(index, item);
		fireTableDataChanged();
	}

}
