/*
 * Draws each cell of a SignatureRulesTable from the rule in that row: a checkbox mirroring the
 * rule's active flag in the active column, and the given name text in the name column. Each cell
 * gets a fresh component, painted with the selection colour when its row is selected.
 */
package msh.pm.admin.tree.signaturerules;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

import msh.app.lib.action.iface.IActionDesc;

public class SignatureRulesTableCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1984422713360200909L;

	@Override
	public Component getTableCellRendererComponent(JTable t, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

		JLabel label = new JLabel();
		// These casts assume the renderer is installed only on a SignatureRulesTable whose model
		// is a SignatureRulesTableModel.
		SignatureRulesTable table = (SignatureRulesTable) t;
		SignatureRulesTableModel tableModel = (SignatureRulesTableModel) table.getModel();
		IActionDesc item = tableModel.getItem(row);

		switch (column) {
		case SignatureRulesTableModel.COL_ACTIVE -> {
			JCheckBox box = new JCheckBox();
			box.setSelected(item.isActive());
			box.setOpaque(false);
			JPanel panel = new JPanel();
			panel.add(box);
			panel.setOpaque(false);
			if (isSelected) {
				panel.setOpaque(true);
				panel.setBackground(UIManager.getColor("Table.selectionBackground"));
			}
			return panel;
		}
		case SignatureRulesTableModel.COL_NAME -> label.setText((String) value);
		// Any other column gets an empty label.
		default -> {
		}
		}
		if (isSelected) {
			label.setOpaque(true);
			label.setBackground(UIManager.getColor("Table.selectionBackground"));
		}

		return label;
	}

}
