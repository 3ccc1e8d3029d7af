/*
 * Table model that shows an action descriptor collection in two columns: a type name and an
 * HTML-wrapped value. Every mutator changes the underlying collection and then fires a full
 * data-changed event, so the table redraws all rows. setCollection shares the given collection
 * rather than copying it, so later edits through this model change that object.
 */
package msh.app.lib.ui.wizard;

import javax.swing.table.AbstractTableModel;

import msh.app.lib.action.desc.ActionDescCollection;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.action.iface.IActionDescCollection;
import msh.app.lib.req.iface.IDescDisplayable;
import msh.lib.base.iface.IContext;

/**
 * Two-column model over an action descriptor collection; rows follow the collection's order.
 */
public class WizardPageActionsTableModel extends AbstractTableModel {
	public static final int COLUMN_TYPE = 0;
	public static final int COLUMN_VALUE = 1;
	public static final int COLUMN_COUNT = 2;

	private static final long serialVersionUID = 1L;
	/**
	 * Key passed to getDisplayNameUI to choose the wording used in the type column.
	 */
	private static final String DISPLAY_NAME_TYPE = "table"; //$NON-NLS-1$

	private final IContext context;
	/**
	 * Starts empty, so the table can be shown before setCollection is called.
	 */
	private IActionDescCollection collection = new ActionDescCollection();

	public WizardPageActionsTableModel(IContext context) {
		this.context = context;
	}

	@Override
	public int getColumnCount() {
		return COLUMN_COUNT;
	}

	@Override
	public int getRowCount() {
		return collection.size();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// A row whose item is not IDescDisplayable shows empty cells in both columns.
		if (!(collection.getAt(rowIndex) instanceof IDescDisplayable disp)) {
			return null;
		}
		switch (columnIndex) {
		case COLUMN_TYPE:
			return disp.getDisplayNameUI(DISPLAY_NAME_TYPE);
		case COLUMN_VALUE:
			// The HTML wrapper lets Swing label-based renderers draw any markup in the display
			// value.
			return "<html>%s</html>".formatted(disp.getDisplayValue(context)); //$NON-NLS-1$
		}
		return null;
	}

	@Override
	public String getColumnName(int column) {
		switch (column) {
		case COLUMN_TYPE:
			return "Type"; //$NON-NLS-1$
		case COLUMN_VALUE:
			return "Value"; //$NON-NLS-1$
		}
		// Any index other than the two columns has no name.
		return null;
	}

	public void addItem(IActionDesc action) {
		collection.add(action);
		// Fires a full data change rather than a single-row insert, so the selection may be lost
		// after each edit.
		fireTableDataChanged();
	}

	public void addItem(int index, IActionDesc action) {
		collection.add(index, action);
		fireTableDataChanged();
	}

	public void removeItem(int selectedRow) {
		collection.removeAt(selectedRow);
		fireTableDataChanged();
	}

	public IActionDesc getItem(int selectedRow) {
		return collection.getAt(selectedRow);
	}

	public void setItem(int selectedRow, IActionDesc action) {
		collection.setAt(selectedRow, action);
		fireTableDataChanged();
	}

	public IActionDescCollection getCollection() {
		return collection;
	}

	public void setCollection(IActionDescCollection collection) {
		// Keeps the given reference, so addItem, removeItem and setItem then modify the caller's
		// collection.
		this.collection = collection;
		fireTableDataChanged();
	}
}
