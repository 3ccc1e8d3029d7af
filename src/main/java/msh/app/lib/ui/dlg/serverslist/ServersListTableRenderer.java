/*
 * Renders server table cells as a new JLabel on each call. Column 0 gets a computer icon and
 * column 2 is centered. Selected rows get the look-and-feel selection background, while other rows
 * stay transparent.
 */
package msh.app.lib.ui.dlg.serverslist;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

import msh.lib.ui.MshIcon;

public class ServersListTableRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = -3130486595703998556L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {

		JLabel label = new JLabel();

		switch (column) {
		case 0:
			label.setIcon(MshIcon.COMPUTER);
			break;
		case 2:
			label.setHorizontalAlignment(SwingConstants.CENTER);
			break;
		}

		// Cell values must be non-null, since toString is called on them directly.
		label.setText(value.toString());

		if (isSelected) {
			label.setOpaque(true);
			label.setBackground(UIManager.getColor("Table.selectionBackground"));
		}

		return label;
	}
}
