package msh.pm.admin.tree.autoreplyrules;

import javax.swing.JTable;

/**
 * Table of the autoresponder rules; the panel sets its look and renderers.
 */
public class AutoresponderRulesTable extends JTable {
	private static final long serialVersionUID = 1L;

	private final AutorespondersTableModel tableModel;

	public AutoresponderRulesTable(AutorespondersTableModel tableModel) {
		super(tableModel);
		this.tableModel = tableModel;
	}

	public AutorespondersTableModel getTableModel() {
		return tableModel;
	}
}
