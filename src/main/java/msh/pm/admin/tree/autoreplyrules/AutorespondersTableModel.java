/*
 * Serves a rule collection to a JTable, four columns wide, edited in place. Rows are read and
 * changed through the collection taken from the rule set, so edits go to those rule objects. Only
 * the active flag can be changed from the table; the other changes come through the item methods,
 * each of which fires a model event.
 */
package msh.pm.admin.tree.autoreplyrules;

import javax.swing.table.AbstractTableModel;

import msh.app.lib.action.desc.ActionDescAdapter;
import msh.app.lib.action.desc.ActionDescCollection;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.action.iface.IActionDescCollection;
import msh.app.lib.autoresponderrules.IAutoresponderRule;
import msh.app.lib.autoresponderrules.IAutoresponderRules;

/**
 * Model of the autoresponder rules, like the policy rules model: its rows are the rules of the set
 * given, edited in place, and the active flag is the only editable field.
 */
public class AutorespondersTableModel extends AbstractTableModel {
	public static final int COL_ACTIVE = 0;
	public static final int COL_NAME = 1;
	public static final int COL_APPLIED = 2;
	public static final int COL_NOT_APPLIED = 3;

	private static final long serialVersionUID = 1L;

	/**
	 * Starts empty, so the table shows no rows before setCollection is called.
	 */
	private IActionDescCollection rules = new ActionDescCollection();

	public void setCollection(IAutoresponderRules autoresponderRules) {
		// No change event: the panel's table listener would take the first load for an edit.
		this.rules = autoresponderRules.getActions();
	}

	public IActionDescCollection getCollection() {
		return rules;
	}

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public int getRowCount() {
		return rules.size();
	}

	@Override
	public Object getValueAt(int row, int col) {
		IActionDesc item = rules.getAt(row);
		// Only the active and name columns carry values; the applied and not-applied columns
		// return null and the renderer draws them from the rule itself.
		return switch (col) {
			case COL_ACTIVE -> item.isActive();
			case COL_NAME -> item.getActionName();
			default -> null;
		};
	}

	@Override
	public String getColumnName(int column) {
		return switch (column) {
			case COL_ACTIVE -> "Active";
			case COL_NAME -> "Name";
			// These short names are also what the header tool tip class matches on, so they must
			// stay in step with it.
			case COL_APPLIED -> "A";
			case COL_NOT_APPLIED -> "NA";
			default -> super.getColumnName(column);
		};
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		if (col == COL_ACTIVE) {
			((ActionDescAdapter) rules.getAt(row)).setActive((boolean) value);
			fireTableRowsUpdated(row, row);
		}
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return col == COL_ACTIVE;
	}

	@Override
	public Class<?> getColumnClass(int col) {
		// Reporting Boolean for the active column makes JTable use its default check box editor
		// there.
		return col == COL_ACTIVE ? Boolean.class : String.class;
	}

	public IAutoresponderRule getItem(int row) {
		return (IAutoresponderRule) rules.getAt(row);
	}

	public void addItem(IAutoresponderRule rule) {
		rules.add(rule);
		// A full data-changed event rather than a row insert, since the row added may be anywhere;
		// addItem at index 0 shifts every later row.
		fireTableDataChanged();
	}

	public void addItem(int index, IAutoresponderRule rule) {
		rules.add(index, rule);
		fireTableDataChanged();
	}

	public void setItem(int row, IAutoresponderRule rule) {
		rules.setAt(row, rule);
		fireTableRowsUpdated(row, row);
	}

	public void removeItem(int row) {
		rules.removeAt(row);
		fireTableDataChanged();
	}
}
