/*
 * Draws each cell of a PolicyRulesTable from the row's rule. The active column becomes a checkbox
 * in a panel that is highlighted when selected, and the name becomes text. The two flag columns
 * show a play or stop icon with a tooltip, taken from the rule's next-action settings.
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

public class PolicyRulesTableCellRenderer  extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1984422713360200909L;
	/**
	 * The casts require a PolicyRulesTable backed by a PolicyRulesTableModel; other tables throw
	 * ClassCastException. Each call builds a new component, so nothing set for one cell carries
	 * over to the next.
	 */
	@Override
	public Component getTableCellRendererComponent(JTable jTable, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

		JLabel cellComponent = new JLabel();
		
		PolicyRulesTable table=(PolicyRulesTable) jTable;
		PolicyRulesTableModel tableModel = (PolicyRulesTableModel) table.getModel();
		IActionDesc item=tableModel.getItem(row);
		NextActionDesc nextRule = item.getNextAction();
		
		Icon icon=null;
		String tooltip=null;
		
		switch(column){
			case PolicyRulesTableModel.COL_ACTIVE:
				JCheckBox checkBox = new JCheckBox();
				// The checked state comes from the rule's isActive(), the same flag the model
				// returns as this cell's value.
				checkBox.setSelected(item.isActive());
				
				JPanel panel=new JPanel();
				panel.add(checkBox);
				panel.setOpaque(false);
				if (isSelected) {
					panel.setOpaque(true);
					panel.setBackground(UIManager.getColor("Table.selectionBackground"));
				}
				return panel;
			case PolicyRulesTableModel.COL_NAME:
				cellComponent.setText((String)value);
				break;
			case PolicyRulesTableModel.COL_APPLIED:
				if(nextRule.isIfApplied()) {
					icon=MshIcon.PLAY;
					tooltip="If applied go to the next rules group";
			    }else{
			    	icon=MshIcon.STOP;
					tooltip="If applied stop processing more rules";
			    }
				cellComponent.setHorizontalAlignment(SwingConstants.CENTER);
				break;
			case PolicyRulesTableModel.COL_NOT_APPLIED:
				// Example: isIfNotApplied() false gives STOP and the stop tooltip. The model
				// returns null for this column, so value is not used.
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
		
		if (isSelected) {
			cellComponent.setOpaque(true);
			cellComponent.setBackground(UIManager.getColor("Table.selectionBackground"));
		}
		
		return cellComponent;
	}
	
}
