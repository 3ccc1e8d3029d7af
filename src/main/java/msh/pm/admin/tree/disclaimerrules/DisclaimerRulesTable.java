/*
 * Configures a single-selection JTable over its own DisclaimerRulesTableModel, with no grid, fixed
 * 30-pixel rows, and one shared renderer drawing both columns.
 */
package msh.pm.admin.tree.disclaimerrules;

import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import msh.lib.base.ac.iface.IAccessControlUser;

public class DisclaimerRulesTable extends JTable {

	private static final long serialVersionUID = 8864789599807182873L;

	DisclaimerRulesTableModel tableModel = new DisclaimerRulesTableModel();

	public DisclaimerRulesTable() {
		super();
		this.setModel(tableModel);
		this.setBorder(null);
		this.setShowGrid(false);
		this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.setIntercellSpacing(new Dimension(0, 0));
		this.setRowHeight(30);
		this.setFillsViewportHeight(true);
		this.setFocusable(true);
		// Column reordering is off, which keeps view column indices equal to the model's
		// COL_ACTIVE and COL_NAME constants that the renderer switches on.
		this.getTableHeader().setReorderingAllowed(false);
		this.getTableHeader().setEnabled(false);
		final DisclaimerRulesTableCellRenderer renderer = new DisclaimerRulesTableCellRenderer();
		this.getColumnModel().getColumn(DisclaimerRulesTableModel.COL_NAME).setCellRenderer(renderer);
		this.getColumnModel().getColumn(DisclaimerRulesTableModel.COL_ACTIVE).setCellRenderer(renderer);
		// Min, max and preferred width are all pinned to 50, so the checkbox column cannot be
		// resized and the name column takes the remaining width.
		this.getColumnModel().getColumn(DisclaimerRulesTableModel.COL_ACTIVE).setMinWidth(50);
		this.getColumnModel().getColumn(DisclaimerRulesTableModel.COL_ACTIVE).setMaxWidth(50);
		this.getColumnModel().getColumn(DisclaimerRulesTableModel.COL_ACTIVE).setPreferredWidth(50);
	}

	public IAccessControlUser getUAC() {
		return null;
	}
	
	public DisclaimerRulesTableModel getTableModel() {
		return tableModel;
	}

}
