/*
 * Presents the child actions of one rule group as table rows, with an editable active checkbox
 * column and a read-only name column. Every read and write goes through the current group's
 * getActions collection, so replacing the group with setRulesGroupCollection changes what every
 * row index refers to. The mutators fire table events after changing that collection.
 */
package msh.pm.admin.tree.disclaimerrules;

import javax.swing.table.AbstractTableModel;

import msh.app.lib.action.desc.ActionDescAdapter;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.action.iface.IActionDescCollection;
import msh.lib.base.iface.IContext;

public class DisclaimerRulesTableModel extends AbstractTableModel {

	public static final int COL_ACTIVE = 0;
	public static final int COL_NAME = 1;

	private static final long serialVersionUID = 8160844233155739205L;
	/**
	 * Default group used until setRulesGroupCollection replaces it; its name and display methods
	 * return null.
	 */
	private IActionDesc groups = new ActionDescAdapter() {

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
		public String getDisplayValue(final IContext context) {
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
	public Object getValueAt(final int row, final int col) {
		final IActionDescCollection actions = groups.getActions();
		final IActionDesc at = actions.getAt(row);
		switch (col) {
			case COL_ACTIVE:
				return at.isActive();
			case COL_NAME:
				return at.getActionName();
		}
		return null;
	}

	@Override
	public String getColumnName(final int column) {
		switch (column) {
			case COL_ACTIVE:
				return "Active";
			case COL_NAME:
				return "Name";
			default:
				return super.getColumnName(column);
		}
	}

	@Override
	public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {
		// Each row's item must be an ActionDescAdapter, or the cast throws ClassCastException even
		// for columns that are not written.
		final ActionDescAdapter at = (ActionDescAdapter) groups.getActions().getAt(rowIndex);
		switch (columnIndex) {
			case COL_ACTIVE:
				final boolean active = (boolean) aValue;
				at.setActive(active);
				this.fireTableRowsUpdated(rowIndex, rowIndex);
				break;
			default:
				break;
		}
		// AbstractTableModel's own setValueAt does nothing, so only the active column changes
		// state.
		super.setValueAt(aValue, rowIndex, columnIndex);
	}

	@Override
	public boolean isCellEditable(final int rowIndex, final int columnIndex) {
		switch (columnIndex) {
			case COL_ACTIVE:
				return true;
			default:
				return false;
		}
	}

	@Override
	public Class<?> getColumnClass(final int columnIndex) {
		switch (columnIndex) {
			case COL_ACTIVE:
				return Boolean.class;
			default:
				return String.class;
		}
	}

	public IActionDesc getItem(final int row) {
		return groups.getActions().getAt(row);
	}

	public void addItem(final IActionDesc action) {
		final IActionDescCollection actions = groups.getActions();
		actions.add(action);
		this.fireTableDataChanged();
	}

	public IActionDesc getRulesGroupCollection() {
		return groups;
	}

	public void setRulesGroupCollection(final IActionDesc collection) {
		// Swaps the group without firing a table event, so an attached table keeps its old row
		// count until some later change event.
		groups = collection;
	}

	public void setItem(final int row, final IActionDesc desc) {
		final IActionDescCollection actions = groups.getActions();
		actions.setAt(row, desc);
		this.fireTableRowsUpdated(row, row);
	}

	public void removeItem(final int index) {
		final IActionDescCollection actions = groups.getActions();
		actions.removeAt(index);
		this.fireTableDataChanged();
	}

	/**
	 * Inserts at index and fires a full data change, as addItem and removeItem do, rather than a
	 * row-level insert event.
	 */
	public void addItem(final int index, final IActionDesc item) {
		final IActionDescCollection actions = groups.getActions();
		actions.add(index, item);
		this.fireTableDataChanged();
	}

}
