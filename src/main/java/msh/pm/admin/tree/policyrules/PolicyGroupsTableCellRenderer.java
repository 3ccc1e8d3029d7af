/*
 * Draws each cell of a PolicyGroupsTable from the row's item rather than only from the passed
 * value. The active column becomes a checkbox in a panel, name and rule count become text, and the
 * two flag columns show a play or stop icon taken from the item's next-action settings.
 */
package msh.pm.admin.tree.policyrules;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

import msh.app.lib.action.desc.NextActionDesc;
import msh.app.lib.action.iface.IActionDesc;
import msh.lib.ui.MshIcon;

public class PolicyGroupsTableCellRenderer  extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1984422713360200909L;
	/**
	 * Requires jTable to be a PolicyGroupsTable backed by a PolicyGroupsTableModel, or the casts
	 * below throw ClassCastException. A new component is built on every call, so no icon, tooltip
	 * or colour carries over between cells.
	 */
	@Override
	public Component getTableCellRendererComponent(JTable jTable, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

		JLabel cellComponent = new JLabel();
		
		PolicyGroupsTable table=(PolicyGroupsTable) jTable;
		PolicyGroupsTableModel tableModel = (PolicyGroupsTableModel) table.getModel();
		IActionDesc item=tableModel.getItem(row);
		// Fetched for every column, though only the two flag columns read it.
		NextActionDesc nextRule = item.getNextAction();
		
		
		Icon icon=null;
		String tooltip=null;
		
		switch(column){
			case PolicyGroupsTableModel.COL_ACTIVE:
				JCheckBox checkBox = new JCheckBox();
				// The tick comes from item.isActive() rather than from value; this is the same
				// flag getValueAt returns for this column.
				checkBox.setSelected(item.isActive());
				
				JPanel panel=new JPanel();
				panel.add(checkBox);
				panel.setOpaque(false);
				if (isSelected) {
					panel.setOpaque(true);
					panel.setBackground(UIManager.getColor("Table.selectionBackground"));
				}
				return panel;
			case PolicyGroupsTableModel.COL_NAME:
				cellComponent.setText((String)value);
				break;
			case PolicyGroupsTableModel.COL_RULES_COUNT:
				cellComponent.setText((String)value);
				cellComponent.setHorizontalAlignment(SwingConstants.CENTER);
				break;
			case PolicyGroupsTableModel.COL_APPLIED:
				// Example: isIfApplied() true gives PLAY with the go-on tooltip, and false gives
				// STOP with the stop tooltip. The model returns null for this column, so the item
				// is the only source.
				if(nextRule.isIfApplied()) {
					icon=MshIcon.PLAY;
					tooltip="If applied go to the next rules group";
			    }else{
			    	icon=MshIcon.STOP;
					tooltip="If applied stop processing more rules";
			    }
				cellComponent.setHorizontalAlignment(SwingConstants.CENTER);
				break;
			case PolicyGroupsTableModel.COL_NOT_APPLIED:
				if(nextRule.isIfNotApplied()) {
					icon=MshIcon.PLAY;
					tooltip="If not applied go to the next rules group";
			    }else{
			    	icon=MshIcon.STOP;
					tooltip="If not applied stop processing more rules";
			    }
				cellComponent.setHorizontalAlignment(SwingConstants.CENTER);
		}
				
		if(tooltip!=null) {
	    	cellComponent.setToolTipText(tooltip);
		}

		if (icon != null) {
			cellComponent.setIcon(icon);
		}
		
		// Unselected labels stay non-opaque, so the table background shows through. hasFocus is
		// not used.
		if (isSelected) {
			cellComponent.setOpaque(true);
			cellComponent.setBackground(UIManager.getColor("Table.selectionBackground"));
		}
		
		return cellComponent;
	}
	
}
