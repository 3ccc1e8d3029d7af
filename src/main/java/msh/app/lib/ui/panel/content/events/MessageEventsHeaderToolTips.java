package msh.app.lib.ui.panel.content.events;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.table.JTableHeader;

/**
 * Shows the full name of the column under the mouse as the header's tooltip.
 */
public class MessageEventsHeaderToolTips extends MouseMotionAdapter {

	@Override
	public void mouseMoved(MouseEvent ev) {
		JTableHeader header = (JTableHeader) ev.getSource();
		int column = header.columnAtPoint(ev.getPoint());
		header.setToolTipText(column < 0 ? null : header.getTable().getColumnName(column));
	}
}
