/*
 * Swing table of signature rules with a fixed-width checkbox column and a name column. Both
 * columns are drawn by one shared SignatureRulesTableCellRenderer over the
 * SignatureRulesTableModel the table creates.
 */
package msh.pm.admin.tree.signaturerules;

import java.awt.Dimension;
import java.io.Serial;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JTable;

import msh.lib.base.ac.iface.IAccessControlUser;

public class SignatureRulesTable extends JTable {

	@Serial
	private static final long serialVersionUID = 8864789599807182873L;

	/**
	 * Package-visible and created with the table. The renderer reads rows from the table's model,
	 * so this model must stay installed.
	 */
	SignatureRulesTableModel tableModel = new SignatureRulesTableModel();

	/**
	 * @wbp.parser.constructor
	 */
	public SignatureRulesTable() {
		setModel(tableModel);
		this.setBorder(null);
		this.setShowGrid(false);
		this.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
		this.setIntercellSpacing(new Dimension(0, 0));
		this.setRowHeight(30);
		this.setFillsViewportHeight(true);
		this.setFocusable(true);

		// Columns are looked up by fixed index below, so reordering them by dragging the header is
		// turned off.
		this.getTableHeader().setReorderingAllowed(false);
		this.getTableHeader().setEnabled(false);

		SignatureRulesTableCellRenderer renderer = new SignatureRulesTableCellRenderer();
		getColumnModel().getColumn(SignatureRulesTableModel.COL_NAME).setCellRenderer(renderer);
		getColumnModel().getColumn(SignatureRulesTableModel.COL_ACTIVE).setCellRenderer(renderer);

		// Setting min, max and preferred width all to 50 pins the checkbox column, and the name
		// column takes the rest.
		getColumnModel().getColumn(SignatureRulesTableModel.COL_ACTIVE).setMinWidth(50);
		getColumnModel().getColumn(SignatureRulesTableModel.COL_ACTIVE).setMaxWidth(50);
		getColumnModel().getColumn(SignatureRulesTableModel.COL_ACTIVE).setPreferredWidth(50);

		getTableHeader().setEnabled(false);
	}

	/**
	 * No access control user is resolved here; always returns null.
	 */
	public IAccessControlUser getUAC() {
		return null;
	}

	public SignatureRulesTableModel getTableModel() {
		return tableModel;
	}
}
