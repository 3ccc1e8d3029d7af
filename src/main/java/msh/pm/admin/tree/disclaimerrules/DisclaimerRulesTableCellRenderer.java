/*
 * Draws rule table cells, showing the name column as a plain label and the active column as a
 * checkbox centred in a panel. Each is painted with the look-and-feel selection colour when its
 * row is selected.
 */
package msh.pm.admin.tree.disclaimerrules;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

import msh.app.lib.action.iface.IActionDesc;

public class DisclaimerRulesTableCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1984422713360200909L;

	@Override
	public Component getTableCellRendererComponent(final JTable t, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
		final JLabel label = new JLabel();
		// Both casts require the renderer to be installed on a DisclaimerRulesTable whose model is
		// a DisclaimerRulesTableModel.
		final DisclaimerRulesTable table = (DisclaimerRulesTable) t;
		final DisclaimerRulesTableModel tableModel = (DisclaimerRulesTableModel) table.getModel();
		final IActionDesc item = tableModel.getItem(row);
		switch (column) {
			case DisclaimerRulesTableModel.COL_NAME:
				label.setText((String) value);
				break;
			case DisclaimerRulesTableModel.COL_ACTIVE:
				final JCheckBox box = new JCheckBox();
				// The checkbox state is read from the row's item rather than from value, and a
				// fresh checkbox and panel are built on each call.
				box.setSelected(item.isActive());
				box.setOpaque(false);
				final JPanel panel = new JPanel();
				panel.add(box);
				panel.setOpaque(false);
				if (isSelected) {
					panel.setOpaque(true);
					panel.setBackground(UIManager.getColor("Table.selectionBackground"));
				}
				return panel;
		}
		if (isSelected) {
			label.setOpaque(true);
			label.setBackground(UIManager.getColor("Table.selectionBackground"));
		}
		return label;
	}

}
