package msh.pm.admin.tree.autoreplyrules;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

/**
 * Table change that only re-orders the rows for display; it does not mark the settings dirty.
 */
public class TableSortingEvent extends TableModelEvent {
	private static final long serialVersionUID = 1L;

	public TableSortingEvent(TableModel source) {
		super(source);
	}
}
