/*
 * Adapts an IReqDescCollection to a two-column Swing table of requirement type and value. The
 * editing methods change the collection by row index and then raise a full data-changed event so
 * the table redraws.
 */
package msh.app.lib.ui.wizard;

import javax.swing.table.AbstractTableModel;

import msh.app.lib.req.ReqDescCollection;
import msh.app.lib.req.iface.IDescDisplayable;
import msh.app.lib.req.iface.IReqDesc;
import msh.app.lib.req.iface.IReqDescCollection;

public class WizardPageReqTableModel extends AbstractTableModel {
	public static final int COLUMN_TYPE = 0;
	public static final int COLUMN_VALUE = 1;
	public static final int COLUMN_COUNT = 2;

	private static final long serialVersionUID = 2L;
	/**
	 * Passed to getDisplayNameUI to pick the name variant shown in the type column.
	 */
	private static final String DISPLAY_NAME_TYPE = "table"; //$NON-NLS-1$
	
	/**
	 * Starts as an empty collection, so a new model reports zero rows.
	 */
	private IReqDescCollection collection = new ReqDescCollection();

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
		IReqDesc item = collection.getAt(rowIndex);
		// A row whose item is null or cannot display itself shows empty cells in both columns
		// rather than failing.
		if (item == null || (item instanceof IDescDisplayable) == false) {
			return null;
		}

		IDescDisplayable disp = (IDescDisplayable) item;

		switch (columnIndex) {
		case COLUMN_TYPE:
			return disp.getDisplayNameUI(DISPLAY_NAME_TYPE);
		case COLUMN_VALUE:
			// The one-cell HTML table of height 32 vertically centres the value inside the
			// 40-pixel rows set by WizardPageReqTable.
			return "<html><table><tr><td style='height:32px; vertical-align:middle;'>%s</td></tr></table></html>" //$NON-NLS-1$
					.formatted(disp.getDisplayValue(null));
		}

		return null;
	}

	public void addItem(IReqDesc req) {
		collection.add(req);
		fireTableDataChanged();
	}

	public void removeItem(int selectedRow) {
		collection.removeAt(selectedRow);
		fireTableDataChanged();
	}

	@Override
	public String getColumnName(int column) {
		switch (column) {
		case COLUMN_TYPE:
			return "Type"; //$NON-NLS-1$
		case COLUMN_VALUE:
			return "Value"; //$NON-NLS-1$
		}

		return null;
	}

	public IReqDesc getItem(int selectedRow) {
		return collection.getAt(selectedRow);
	}

	public void setItem(int selectedRow, IReqDesc req) {
		collection.setAt(selectedRow, req);
		fireTableDataChanged();
	}

	public IReqDescCollection getCollection() {
		return collection;
	}

	public void setCollection(IReqDescCollection collection) {
		this.collection = collection;
	}
}
