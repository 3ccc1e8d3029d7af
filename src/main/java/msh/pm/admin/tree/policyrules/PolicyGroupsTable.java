/*
 * Sets up a single-selection, non-focusable Swing table over its own PolicyGroupsTableModel, with
 * one row per rules group and five columns. The constructor connects the model first and then sets
 * header behaviour. It then gives every column one shared PolicyGroupsTableCellRenderer and sets
 * fixed widths, so the column model must already hold the model's columns by that point.
 */
package msh.pm.admin.tree.policyrules;

import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public class PolicyGroupsTable extends JTable {

	private static final long serialVersionUID = 8864789599807182873L;

	/**
	 * Created with the table and never replaced here. getTableModel returns this same instance, so
	 * callers that load or edit groups act on exactly what the table shows.
	 */
	PolicyGroupsTableModel tableModel=new PolicyGroupsTableModel();
	
	public PolicyGroupsTable(){
		// Must run before the getColumnModel calls below, because setModel builds the columns from
		// the model's five-column count. Looking them up by COL_* index on an empty column model
		// would fail.
		setModel(tableModel);
		getTableHeader().addMouseMotionListener(new PolicyRulesColumnHeaderToolTips());
		setBorder(null);
		setShowGrid(false);
		this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.setIntercellSpacing(new Dimension(0,0));
		this.setRowHeight(30);
		setFillsViewportHeight(true);
		//disabled the possiblity to get focused
		this.setFocusable(false);
		getTableHeader().setReorderingAllowed(false);
		// With the line above, this keeps the header from moving columns, so view column indexes
		// stay equal to the COL_* model indexes that the renderer switches on.
		getTableHeader().setEnabled(false);
		
		PolicyGroupsTableCellRenderer renderer=new PolicyGroupsTableCellRenderer();		
		getColumnModel().getColumn(PolicyGroupsTableModel.COL_ACTIVE).setCellRenderer(renderer);
		// Equal minimum, maximum and preferred widths pin this column at 50 pixels. The same
		// pattern fixes the two flag columns at 25 and the rules count at 55.
		getColumnModel().getColumn(PolicyGroupsTableModel.COL_ACTIVE).setMinWidth(50);
		getColumnModel().getColumn(PolicyGroupsTableModel.COL_ACTIVE).setMaxWidth(50);
		getColumnModel().getColumn(PolicyGroupsTableModel.COL_ACTIVE).setPreferredWidth(50);
		getColumnModel().getColumn(PolicyGroupsTableModel.COL_APPLIED).setCellRenderer(renderer);
		getColumnModel().getColumn(PolicyGroupsTableModel.COL_APPLIED).setMinWidth(25);
		getColumnModel().getColumn(PolicyGroupsTableModel.COL_APPLIED).setMaxWidth(25);
		getColumnModel().getColumn(PolicyGroupsTableModel.COL_APPLIED).setPreferredWidth(25);
		getColumnModel().getColumn(PolicyGroupsTableModel.COL_NOT_APPLIED).setCellRenderer(renderer);
		getColumnModel().getColumn(PolicyGroupsTableModel.COL_NOT_APPLIED).setMinWidth(25);
		getColumnModel().getColumn(PolicyGroupsTableModel.COL_NOT_APPLIED).setMaxWidth(25);
		getColumnModel().getColumn(PolicyGroupsTableModel.COL_NOT_APPLIED).setPreferredWidth(25);
		// The name column gets no width limits, so it takes whatever width the fixed columns
		// leave.
		getColumnModel().getColumn(PolicyGroupsTableModel.COL_NAME).setCellRenderer(renderer);
		getColumnModel().getColumn(PolicyGroupsTableModel.COL_RULES_COUNT).setCellRenderer(renderer);
		getColumnModel().getColumn(PolicyGroupsTableModel.COL_RULES_COUNT).setMinWidth(55);
		getColumnModel().getColumn(PolicyGroupsTableModel.COL_RULES_COUNT).setMaxWidth(55);
		getColumnModel().getColumn(PolicyGroupsTableModel.COL_RULES_COUNT).setPreferredWidth(55);
	}
	
	public PolicyGroupsTableModel getTableModel() {
		return tableModel;
	}
}
