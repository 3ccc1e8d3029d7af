/*
 * Shows the wizard's list of requirements as a two-column table backed by WizardPageReqTableModel.
 * The type column is pinned to a fixed width and both columns share one renderer that turns each
 * cell into a plain label.
 */
package msh.app.lib.ui.wizard;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

public class WizardPageReqTable extends JTable {
	
	private static final long serialVersionUID = -1067482969998578450L;
	
	private WizardPageReqTableCellRenderer renderer = new WizardPageReqTableCellRenderer();

	public WizardPageReqTable(WizardPageReqTableModel tableModel) {
		super(tableModel);
		// Forty pixels leaves room for the 32-pixel HTML cell the model wraps around each value.
		setRowHeight(40);
		setFocusable(true);
		setIntercellSpacing(new Dimension(0, 0));
		setShowGrid(false);
		setFillsViewportHeight(true);
		getTableHeader().setReorderingAllowed(false);
		getTableHeader().setEnabled(false);

		TableColumnModel model = this.getColumnModel();
		// Giving the type column the same minimum, maximum and preferred width of 250 fixes its
		// size, so resizing the table only changes the value column.
		model.getColumn(WizardPageReqTableModel.COLUMN_TYPE).setMinWidth(250);
		model.getColumn(WizardPageReqTableModel.COLUMN_TYPE).setMaxWidth(250);
		model.getColumn(WizardPageReqTableModel.COLUMN_TYPE).setPreferredWidth(250);
		
		model.getColumn(WizardPageReqTableModel.COLUMN_TYPE).setCellRenderer(renderer);
		model.getColumn(WizardPageReqTableModel.COLUMN_VALUE).setCellRenderer(renderer);
	}
	
	/**
	 * Returns a fresh JLabel on every call instead of reusing the renderer itself, so none of the
	 * default renderer's focus or colour handling applies; the hasFocus argument is ignored.
	 */
	public static class WizardPageReqTableCellRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = -5848919732843216470L;
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			JLabel label = new JLabel();
			switch (column) {
			case WizardPageReqTableModel.COLUMN_TYPE:
				// The cast relies on the model returning a String, or null, for both columns.
				label.setText((String) value);
				// Five pixels of left padding keep the type text off the cell edge.
				label.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0)); 
				break;
			case WizardPageReqTableModel.COLUMN_VALUE:
				label.setText((String) value);
				break;
			}
			// Labels are transparent by default, so unselected cells show the table's own
			// background and only selected rows get an opaque fill.
			if(isSelected) {
				label.setOpaque(true);
				label.setBackground(UIManager.getColor("Table.selectionBackground"));
			}

			return label;
		}
	}
}
