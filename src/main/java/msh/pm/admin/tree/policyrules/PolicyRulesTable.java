/*
 * Sets up a single-selection, non-focusable Swing table over its own PolicyRulesTableModel, with
 * four columns per rule: active checkbox, name and two fixed-width flag columns. One shared
 * PolicyRulesTableCellRenderer draws all of them.
 */
package msh.pm.admin.tree.policyrules;

import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import msh.lib.base.ac.iface.IAccessControlUser;

public class PolicyRulesTable extends JTable {

	private static final long serialVersionUID = 8864789599807182873L;

	PolicyRulesTableModel tableModel=new PolicyRulesTableModel();
	
	public PolicyRulesTable(){
		// Runs before the column lookups below, because setModel creates the four columns that
		// those COL_* indexes address.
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
		// With reordering off, view column indexes equal model indexes, which the renderer relies
		// on when it switches on column.
		getTableHeader().setEnabled(false);
		
		PolicyRulesTableCellRenderer renderer=new PolicyRulesTableCellRenderer();		
		getColumnModel().getColumn(PolicyRulesTableModel.COL_ACTIVE).setCellRenderer(renderer);
		getColumnModel().getColumn(PolicyRulesTableModel.COL_ACTIVE).setMinWidth(50);
		getColumnModel().getColumn(PolicyRulesTableModel.COL_ACTIVE).setMaxWidth(50);
		getColumnModel().getColumn(PolicyRulesTableModel.COL_ACTIVE).setPreferredWidth(50);
		// Name has no width limits and takes the space left by the 50- and 25-pixel fixed columns.
		getColumnModel().getColumn(PolicyRulesTableModel.COL_NAME).setCellRenderer(renderer);
		getColumnModel().getColumn(PolicyRulesTableModel.COL_APPLIED).setCellRenderer(renderer);
		getColumnModel().getColumn(PolicyRulesTableModel.COL_APPLIED).setMinWidth(25);
		getColumnModel().getColumn(PolicyRulesTableModel.COL_APPLIED).setMaxWidth(25);
		getColumnModel().getColumn(PolicyRulesTableModel.COL_APPLIED).setPreferredWidth(25);
		getColumnModel().getColumn(PolicyRulesTableModel.COL_NOT_APPLIED).setCellRenderer(renderer);
		getColumnModel().getColumn(PolicyRulesTableModel.COL_NOT_APPLIED).setMinWidth(25);
		getColumnModel().getColumn(PolicyRulesTableModel.COL_NOT_APPLIED).setMaxWidth(25);
		getColumnModel().getColumn(PolicyRulesTableModel.COL_NOT_APPLIED).setPreferredWidth(25);
	}
	
	/**
	 * The table holds no access-control user, and the result is null on every call.
	 */
	public IAccessControlUser getUAC() {
		return null;
	}
	
	public PolicyRulesTableModel getTableModel() {
		return tableModel;
	}
}
