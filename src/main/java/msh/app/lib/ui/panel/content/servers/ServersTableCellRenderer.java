/*
 * Renders each Servers table cell as a new panel holding one label, aligned left for columns 0 to
 * 2 and centred for column 3. Column 0 also reads the row's server descriptor and status text
 * through the ServersTable and its model to pick a connected or error icon and set a tooltip.
 * Selection picks the table colours of the current look and feel.
 */
package msh.app.lib.ui.panel.content.servers;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

import msh.lib.base.iface.IServerDesc;
import msh.lib.ui.MshIcon;

/**
 * Table cell renderer for the Servers panel
 */
public class ServersTableCellRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 744515392106385861L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// A new panel and label are built on every call, so no state from one cell carries over to
		// the next; a column outside 0 to 3 gets an empty panel.
		JPanel wndPanel = new JPanel();
		JLabel wndLabel = new JLabel();
		
		switch (column) {
			case 0 -> {
				wndLabel.setText((String)value);
				wndLabel.setFocusable(true);
				wndPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 6, 6));
				// The cast requires that this renderer is installed only on a ServersTable.
				ServersTable wndTable = (ServersTable)table;
				IServerDesc _serverDesc = wndTable.getServerDesc(row);
				// The model returns "Not connected." for a row with no item yet, otherwise the
				// status stored by updateServer, either "Connected." or the error text.
				String _connectionStatus = wndTable.getTableModel().getConnectionStatus(row);
				Icon _icon = (_serverDesc.isConnected()) ? MshIcon.COMPUTER : MshIcon.ERROR;
				wndLabel.setIcon(_icon);
				// The full status, including any error text, appears only on hover, so the cell
				// itself stays one line high.
				wndLabel.setToolTipText(_connectionStatus);
				wndPanel.add(wndLabel);
			}
			case 1, 2 -> {
				wndLabel.setText((String)value);
				wndPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 6, 6));
				wndPanel.add(wndLabel);
			}
			case 3 -> {
				wndLabel.setText((String)value);
				wndPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 6, 6));
				wndPanel.add(wndLabel);
			}
		}
		
		// Colours are read by UIManager key on each call, so they follow the active look and feel.
		if (isSelected) {
			wndPanel.setOpaque(true);
			wndPanel.setBackground(UIManager.getColor("Table.selectionBackground"));
		} else {
			wndPanel.setBackground(UIManager.getColor("Table.background"));
		}
		
		return wndPanel;
	}
}
