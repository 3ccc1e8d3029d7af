/*
 * Draws each cell of the autoresponder rules table from the rule object of its row, taken from the
 * table's model. The active column becomes a check box in a panel. The name column shows the cell
 * value. The other two columns show an icon and tool tip for what happens after the rule.
 */
package msh.pm.admin.tree.autoreplyrules;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

import msh.app.lib.action.desc.NextActionDesc;
import msh.app.lib.autoresponderrules.IAutoresponderRule;
import msh.lib.ui.MshIcon;

/**
 * Renders autoresponder rule rows as the policy rules table does: a check box for the active flag
 * and go-on/stop icons for what follows an applied and a not applied rule.
 */
public class AutorespondersTableCellRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// The renderer assumes the table's model is an AutorespondersTableModel; row is used as a
		// model index directly.
		IAutoresponderRule item = ((AutorespondersTableModel) table.getModel()).getItem(row);
		NextActionDesc nextRule = item.getNextRule();
		JLabel cellComponent = new JLabel();
		// A new component is made on every call, so no state carries over between cells.
		switch (column) {
			case AutorespondersTableModel.COL_ACTIVE:
				JCheckBox checkBox = new JCheckBox();
				checkBox.setSelected(item.isActive());
				JPanel panel = new JPanel();
				panel.add(checkBox);
				// The selection colour is always set but only shows when the panel is opaque,
				// which is only while the row is selected.
				panel.setOpaque(isSelected);
				panel.setBackground(UIManager.getColor("Table.selectionBackground"));
				return panel;
			case AutorespondersTableModel.COL_NAME:
				cellComponent.setText((String) value);
				break;
			// The model returns null for this and the last column, so the icon and tool tip are
			// read from the rule's next-rule settings, not from value.
			case AutorespondersTableModel.COL_APPLIED:
				cellComponent.setIcon(nextRule.isIfApplied() ? MshIcon.PLAY : MshIcon.STOP);
				cellComponent.setToolTipText(nextRule.isIfApplied() ? "If applied go to the next rule" : "If applied stop processing more rules");
				cellComponent.setHorizontalAlignment(SwingConstants.CENTER);
				break;
			// Reached for the not-applied column and any other index.
			default:
				cellComponent.setIcon(nextRule.isIfNotApplied() ? MshIcon.PLAY : MshIcon.STOP);
				cellComponent.setToolTipText(nextRule.isIfNotApplied() ? "If not applied go to the next rule" : "If not applied stop processing more rules");
				cellComponent.setHorizontalAlignment(SwingConstants.CENTER);
		}
		if (isSelected) {
			cellComponent.setOpaque(true);
			cellComponent.setBackground(UIManager.getColor("Table.selectionBackground"));
		}
		return cellComponent;
	}
}
