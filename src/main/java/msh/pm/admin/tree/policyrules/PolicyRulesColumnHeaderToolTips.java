package msh.pm.admin.tree.policyrules;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.table.JTableHeader;

/**
 * Shows what a rules table column means while the mouse is over its header; columns are found by
 * name, as the groups and the rules tables number them differently.
 */
public class PolicyRulesColumnHeaderToolTips extends MouseMotionAdapter {

	@Override
	public void mouseMoved(MouseEvent event) {
		JTableHeader header = (JTableHeader) event.getSource();
		int column = header.columnAtPoint(event.getPoint());
		String name = column < 0 ? "" : header.getTable().getColumnName(column);
		header.setToolTipText(switch (name) {
			case "A" -> "If applied: go on to the next one or stop processing more rules";
			case "NA" -> "If not applied: go on to the next one or stop processing more rules";
			case "Rules" -> "Enabled rules / all rules";
			case "Active" -> "Whether it is processed";
			default -> null;
		});
	}
}
