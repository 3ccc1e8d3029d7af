package msh.app.lib.ui;

import java.awt.Component;
import java.util.Objects;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import msh.app.lib.MimeHeader;
import msh.app.lib.MimeHeaderCollection;

public class MimeHeadersTable extends JTable {

	private static final long serialVersionUID = -550661552212520133L;
	
	private static final int COLUMN_PADDING = 16;
	
	private final MimeHeadersTableModel model = new MimeHeadersTableModel();
	
	public MimeHeadersTable() {
		
		super();
		setModel(model);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setRowHeight(30);
		setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		getTableHeader().setReorderingAllowed(false);
		getTableHeader().setEnabled(false);
	}
	
	/**
	 * Adjusts the preferred width of the first column to fit its content
	 * or set to half the table width if there is no content.
	 */
	private void adjustFirstColumnWidth() {
		
		// With no rows there is no content to measure, so the column is left resizable at half the
		// current table width.
		if (getRowCount() == 0) {
			
			  // If there are no rows, set the first column to half the width of the parent
			  int totalWidth = getWidth();
			  TableColumn nameColumn = getColumnModel().getColumn(0);
			  nameColumn.setPreferredWidth(totalWidth / 2);
			  // Resets the min and max that the content branch pins to a fixed width.
			  nameColumn.setMinWidth(0);
	          nameColumn.setMaxWidth(Integer.MAX_VALUE);
			  return;
		}
		
		// Get the first column
	    TableColumn nameColumn = getColumnModel().getColumn(0);
	    
	    // Calculate the header width
	    int maxWidth = getHeaderWidth(nameColumn);
	    
	    // Calculate the maximum width required for the first column based on content
	    for (int row = 0; row < getRowCount(); row++) {
	    	
	        TableCellRenderer renderer = getCellRenderer(row, 0);
	        // prepareRenderer is used so the measured component matches what the table actually
	        // paints.
	        Component comp = prepareRenderer(renderer, row, 0);
	        maxWidth = Math.max(maxWidth, comp.getPreferredSize().width);
	    }
		    
	    // Add padding to the max width
	    int width = maxWidth + COLUMN_PADDING;
	    // Min, preferred and max are set equal, so the user cannot resize the name column while
	    // rows exist.
	    nameColumn.setPreferredWidth(width);
	    nameColumn.setMinWidth(width);
	    nameColumn.setMaxWidth(width);
	}
	
	private int getHeaderWidth(TableColumn column) {
	    TableCellRenderer headerRenderer = column.getHeaderRenderer();
	    
		if (Objects.isNull(headerRenderer)) {
			headerRenderer = getTableHeader().getDefaultRenderer();
	    }
				
	    Component comp = headerRenderer.getTableCellRendererComponent(
	    		this,
	    		column.getHeaderValue(),
	    		false,
	    		false,
	    		-1,
	    		0);
		    
	    return comp.getPreferredSize().width;
	}
	
	public void addHeader(MimeHeader mimeHeader) {
		
		model.addHeader(mimeHeader);
		adjustFirstColumnWidth();
		// Selects the appended row, which is always last.
		changeSelection(getRowCount() - 1, 0, true, false);
	}
	
	public void removeHeaderAt(int index) {

        model.removeHeaderAt(index);
        adjustFirstColumnWidth();
        
        // If the row (index) no longer exists, select the last valid row
        // Otherwise, select the row at the current index
        int newrow = (index >= getRowCount()) ? (getRowCount() - 1) : index;
        changeSelection(newrow, 0, true, false);
	}
	
	public MimeHeader getHeaderAt(int index) {
		
		return model.getHeaderAt(index);
	}
	
	public void setHeaderAt(int index, MimeHeader header) {
		
		model.setHeaderAt(index, header);
		// Column widths are not recalculated here, so a longer name than any before may be
		// clipped.
		changeSelection(index, 0, true, false);
	}
	
	public MimeHeaderCollection getHeaders() {
		
		return model.getHeaders();
	}
	
	public void setHeaders(MimeHeaderCollection headers) {
		
		model.setHeaders(headers);
		// Nothing is selected after replacing the whole collection.
		adjustFirstColumnWidth();
	}
}
