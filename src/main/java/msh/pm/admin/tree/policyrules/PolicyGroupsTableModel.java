/*
 * Exposes the child actions of one IActionDesc as table rows in five columns: active flag, name,
 * an active/total rules count, and two flag columns. Reads and edits go straight to that child
 * collection, and each mutator fires the matching table event so attached views repaint.
 * setRulesGroupCollection swaps the whole backing object.
 */
package msh.pm.admin.tree.policyrules;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

import msh.app.lib.action.desc.ActionDescAdapter;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.action.iface.IActionDescCollection;
import msh.app.lib.settings.policyrules.PolicyRulesGroup;
import msh.app.lib.policyrules.IPolicyRulesGroup;
import msh.lib.base.iface.IContext;

public class PolicyGroupsTableModel extends AbstractTableModel {

	public static final int COL_ACTIVE = 0;
	public static final int COL_NAME = 1;
	public static final int COL_RULES_COUNT = 2;
	public static final int COL_APPLIED = 3;
	public static final int COL_NOT_APPLIED = 4;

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
	 * Every row read and write goes through groups.getActions(), so replacing this field changes
	 * what all rows refer to.
	 */
	private IActionDesc groups = EMPTY_GROUP_COLLECTION;
	
	@Override
	public int getColumnCount() {
		return 5;
	}

	@Override
	public int getRowCount() {
		return groups.getActions().size();
	}

	@Override
	public Object getValueAt(int row, int col) {
		Object returnValue = null;
	
		// COL_APPLIED and COL_NOT_APPLIED return null, because the renderer draws those from the
		// item itself.
		IActionDescCollection actions = groups.getActions();
		IActionDesc item=actions.getAt(row);
		
		switch(col){
			case COL_RULES_COUNT:
				if(item instanceof IPolicyRulesGroup group) {
					// Example: a group with 4 rules, 3 of them active, yields "3/4", and an empty
					// group yields "0/0".
					long active=group.getActions().stream().filter(a->a.isActive()==true).count();
					int total=group.getActions().size();
					returnValue=active+"/"+total;
				}else {
					//not a rules group
					returnValue="";
				}
				break;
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
			case COL_RULES_COUNT:
				columnName = "Rules";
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
		// The row item must be an ActionDescAdapter or this cast throws. For COL_ACTIVE, aValue
		// must be a non-null Boolean to unbox. AbstractTableModel's own setValueAt does nothing,
		// so only the active column ever changes.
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
		
		// Reporting Boolean for the one editable column makes JTable use its standard checkbox
		// editor there.
		if(columnIndex==COL_ACTIVE) {
			columnClass=Boolean.class;
		}else {
			columnClass=String.class;
		}
		
		return columnClass;
	}

	public PolicyRulesGroup getItem(int row) {
		// Cast to PolicyRulesGroup, so a row holding any other IActionDesc throws
		// ClassCastException here. That also stops the renderer from drawing the row.
		return (PolicyRulesGroup) groups.getActions().getAt(row);
	}

	public void addItem(IActionDesc action) {
		IActionDescCollection actions = groups.getActions();
		actions.add(action);
		fireTableDataChanged();
	}
	
	/**
	 * Empty model used only as the event source in setRulesGroupCollection; it reports no rows or
	 * columns.
	 */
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
	
	public IPolicyRulesGroup getRulesGroupCollection() {
		// Works only while groups implements IPolicyRulesGroup; otherwise the cast throws.
		return (IPolicyRulesGroup) groups;
	}

	public void setRulesGroupCollection(IActionDesc collection) {
		this.groups = collection;
		// A TableModelEvent built from only a source marks every row in every column as changed,
		// so views requery the row count. Its source is the empty nested model, not this one.
		fireTableChanged(new TableModelEvent(new SetRulesGroupCollectionTableModelEvent()));
	}

	public void setItem(int row, IActionDesc desc) {
		IActionDescCollection actions = groups.getActions();
		actions.setAt(row, desc);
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
