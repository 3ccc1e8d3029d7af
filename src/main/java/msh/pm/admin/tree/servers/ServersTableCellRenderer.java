/*
 * Renders each cell of the servers table as a newly built panel. In the name column the panel
 * holds the address with a computer icon, in the port column it centres the text, and in the save
 * column it shows a disk icon only when the value is true. Selected rows get the theme's selection
 * background on an opaque panel.
 */
package msh.pm.admin.tree.servers;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

import msh.lib.ui.MshIcon;
import msh.lib.ui.Resource;

public class ServersTableCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 744515392106385861L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) 
	{		
		JPanel panel = new JPanel(); // panel is required to provide row selection (whole row is painted with selection color)
		JLabel labelText = new JLabel();
		
		switch (column) {
		
			case ServersTableModel.COL_SERVER_NAME: {
				labelText.setText((String)value);
				panel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2)); //set layout to place icon and text inline
				labelText.setIcon(MshIcon.COMPUTER);
				panel.add(labelText);
				break;
			}
			
			case ServersTableModel.COL_TCP_PORT: {
				labelText.setText((String)value);
				panel.setLayout(new FlowLayout(FlowLayout.CENTER, 2, 2));
				panel.add(labelText);
				break;
			}
			
			case ServersTableModel.COL_SETTINGS_CHANGED: {
				panel.setLayout(new FlowLayout(FlowLayout.CENTER, 2, 2));
				// Expects the Boolean that the model returns for this column; when it is false the
				// panel stays empty.
				boolean b = (Boolean) value;
				if(b) {
					// The icon is loaded from the classpath each time a dirty row is rendered.
					ImageIcon iconDisk = Resource.getIcon(ServersTableCellRenderer.class.getResource("/resources/disk_black.png"));
					JLabel labelDisk = new JLabel();
					labelDisk.setIcon(iconDisk);
					panel.add(labelDisk);
				}
				break;
			}
		}
		
		//apply selection color to panel
		if(isSelected) {
			// Opacity is turned on so the panel paints its background, filling the whole cell with
			// the selection colour.
			panel.setOpaque(true);
			//get themed color
			Color backgroundSelectionColor = UIManager.getColor("Table.selectionBackground");
			panel.setBackground(backgroundSelectionColor);
		}
		else {
			panel.setBackground(UIManager.getColor("Table.background"));
		}

		return panel;
	}

}
