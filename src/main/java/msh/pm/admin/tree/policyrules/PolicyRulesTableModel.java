/*
 * Exposes the child actions of one IActionDesc as a four-column Swing table model, one row per
 * rule: active flag, name and two flag columns. Edits and structural changes go straight to that
 * child collection and fire the matching table event. setRulesGroupCollection swaps the backing
 * object and tells views to reload all rows.
 */
package msh.pm.admin.tree.policyrules;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

import msh.app.lib.action.desc.ActionDescAdapter;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.action.iface.IActionDescCollection;
import msh.lib.base.iface.IContext;

public class PolicyRulesTableModel extends AbstractTableModel {

	public static final int COL_ACTIVE = 0;
	public static final int COL_NAME = 1;
	public static final int COL_APPLIED = 2;
	public static final int COL_NOT_APPLIED = 3;

	public static final ActionDescAdapter EMPTY_GROUP_COLLECTION=new ActionDescAdapter() {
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

	private static final long serialVersionUID = 8160844233155739205L;
	
	/**
	 * All row access goes through groups.getActions(). Until a collection is set, this is the
	 * shared EMPTY_GROUP_COLLECTION, whose name and display methods return null.
	 */
	private IActionDesc groups = EMPTY_GROUP_COLLECTION;
	
	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public int getRowCount() {
		return groups.getActions().size();
	}

	@Override
	public Object getValueAt(int row, int col) {
		Object returnValue = null;
	
		IActionDescCollection actions = groups.getActions();
		IActionDesc item=actions.getAt(row);
		
		// COL_APPLIED and COL_NOT_APPLIED match no case and return null, because the renderer
		// reads those flags from the item.
		switch(col){
			case COL_ACTIVE:
				returnValue=item.isActive();
				break;
			case COL_NAME:
				returnValue=item.getActionName();
				break;
		}
				
		return returnValue;
	}
	
	@Override
	public String getColumnName(int column) {
		String columnName;
		
		switch (column) {
			case COL_ACTIVE:
				columnName="Active";
				break;
			case COL_NAME:
				columnName="Name";
				break;
			case COL_APPLIED:
				columnName = "A";
				break;
			case COL_NOT_APPLIED:
				columnName = "NA";
				break;
			default:
				columnName = super.getColumnName(column);
		}
		return columnName;
	}
	
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// The row item must be an ActionDescAdapter. Only COL_ACTIVE changes it, with aValue
		// unboxed as a Boolean, since AbstractTableModel's setValueAt is empty.
		ActionDescAdapter item=(ActionDescAdapter) groups.getActions().getAt(rowIndex);

		if(columnIndex==COL_ACTIVE) {
			boolean active=(boolean)aValue;
			item.setActive(active);
			fireTableRowsUpdated(rowIndex, rowIndex);
		}
        super.setValueAt(aValue, rowIndex, columnIndex); 
	}
	
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return (columnIndex==COL_ACTIVE) ? true : false;
	}
	
	@Override
	public Class<?> getColumnClass(int columnIndex) {
		Class<?> columnClass;
		
		// Boolean for the one editable column makes JTable use its checkbox editor there.
		if(columnIndex==COL_ACTIVE) {
			columnClass=Boolean.class;
		}else {
			columnClass=String.class;
		}
		
		return columnClass;
	}

	public IActionDesc getItem(int row) {
		// No cast is applied here, so a row holding any IActionDesc can be returned.
		return groups.getActions().getAt(row);
	}

	public void addItem(IActionDesc action) {
		IActionDescCollection actions = groups.getActions();
		actions.add(action);
		fireTableDataChanged();
	}
	
	public static class SetRulesGroupCollectionTableModelEvent extends AbstractTableModel{

		@Override
		public int getRowCount() {
			return 0;
		}

		@Override
		public int getColumnCount() {
			return 0;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			return null;
		}
	}
	
	public IActionDesc getRulesGroupCollection() {
		return groups;
	}

	public void setRulesGroupCollection(IActionDesc collection) {
		this.groups = collection;
		// An event built from only a source flags every row as changed, so listeners requery the
		// row count. The event's source is the empty nested model rather than this one.
		fireTableChanged(new TableModelEvent(new SetRulesGroupCollectionTableModelEvent()));
	}

	public void setItem(int row, IActionDesc desc) {
		IActionDescCollection actions = groups.getActions();
		actions.setAt(row, desc);
		fireTableRowsUpdated(row, row);
	}

	public void removeItem(int index) {
		groups.getActions().removeAt(index);
		// Removals and insertions fire a full data change rather than row events, so views rebuild
		// every row.
		fireTableDataChanged();
	}

	public void addItem(int index, IActionDesc item) {
		groups.getActions().add(index, item);
		fireTableDataChanged();
	}
}
