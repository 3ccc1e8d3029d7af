/*
 * Adapts a MimeHeaderCollection to a two-column Swing table, with one row per header showing its
 * name and value. Reads go straight to the collection by row index. Each mutator changes the
 * collection and then fires a full data-changed event, so an attached table re-reads every row.
 */
package msh.app.lib.ui;

import javax.swing.table.AbstractTableModel;

import msh.app.lib.MimeHeader;
import msh.app.lib.MimeHeaderCollection;

public class MimeHeadersTableModel extends AbstractTableModel {

	private static final long serialVersionUID = -5118448525919229266L;
	
	/**
	 * Column indexes shared by getValueAt and getColumnName; getColumnCount returns 2 to match
	 * them.
	 */
	private static final int COL_NAME = 0;
	private static final int COL_VALUE = 1;
	
	private MimeHeaderCollection headers = new MimeHeaderCollection();
	
	@Override
	public int getColumnCount() {
		
		return 2;
	}

	@Override
	public int getRowCount() {
		
		// The collection can be null after setHeaders(null), and the table then has zero rows.
		if (headers == null) return 0;
		return headers.size();
	}

	@Override
	public Object getValueAt(int row, int col) {
		
		MimeHeader header = headers.get(row);
		
		String value;
		
		switch (col) {
		
			case COL_NAME:
				value = header.getName();
				break;
				
			case COL_VALUE:
				value = header.getValue();
				break;
				
			// Any column other than the two known ones yields null for the cell.
			default:
				value = null;
				break;
		}
		
		return value;
	}
	
	@Override
	public String getColumnName(int column) {

		String columnName;
		
		switch (column) {
		
			case COL_NAME:
				columnName = "Name";
				break;
				
			case COL_VALUE:
				columnName = "Value";
				break;
				
			default:
				columnName = super.getColumnName(column);
		}
		
		return columnName;
	}
	
	public void addHeader(MimeHeader mimeHeader) {
		
		headers.add(mimeHeader);
		fireTableDataChanged();
	}
	
	public void removeHeaderAt(int index) {
		
		headers.remove(index);
		fireTableDataChanged();
	}
	
	public MimeHeader getHeaderAt(int index) {
		
		return headers.get(index);
	}
	
	public void setHeaderAt(int index, MimeHeader header) {
		
		headers.set(index, header);
		fireTableDataChanged();
	}
	
	public MimeHeaderCollection getHeaders() {
		
		return headers;
	}
	
	public void setHeaders(MimeHeaderCollection headers) {
		
		// Keeps the caller's collection object itself, so getHeaders later returns that same
		// instance.
		this.headers = headers;
		fireTableDataChanged();
	}
}
