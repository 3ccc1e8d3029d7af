/*
 * Renders the cells of a table backed by MessageEventsTableModel, creating a new label for each
 * cell. The cell text is read from the model by row and column and then styled per column. The
 * type column gets an icon and a normalized word, the other columns get centered text, and the two
 * id columns also use a monospaced font.
 */
package msh.app.lib.ui.panel.content.events;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

import msh.lib.base.helpers.StringHelper;
import msh.lib.ui.MshIcon;

public class MessageEventsTableCellRenderer extends DefaultTableCellRenderer {
    private static final long serialVersionUID = 5037351799468512229L;

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        JLabel label = new JLabel();
        MessageEventsTableModel model = (MessageEventsTableModel) table.getModel();
        String text = (String) model.getValueAt(row, column);

        switch (column) {
            // The type text is matched ignoring case. "warn" gets the warning icon and is shown as
            // warning, and "erro" gets the error icon and is shown as error. Any other value keeps
            // the info icon and its own text.
            case MessageEventsTableModel.COL_TYPE:
                Icon icon = MshIcon.INFO;
                if (StringHelper.equalsIgnoreCase(text, "warn")) {
                    icon = MshIcon.WARNING;
                    text = "warning";
                } else if (StringHelper.equalsIgnoreCase(text, "erro")) {
                    icon = MshIcon.ERROR;
                    text = "error";
                }
                label.setIcon(icon);
                label.setText(text);
                break;
            case MessageEventsTableModel.COL_TIMESTAMP:
            case MessageEventsTableModel.COL_PROCESS_TIME:
            case MessageEventsTableModel.COL_STATUS:
            case MessageEventsTableModel.COL_SERVER:
                label.setText(text);
                label.setHorizontalAlignment(SwingConstants.CENTER);
                break;
            case MessageEventsTableModel.COL_MSH_ID:
                label.setFont(new Font("Courier New", Font.PLAIN, 12));
                label.setText(text);
                label.setHorizontalAlignment(SwingConstants.CENTER);
                break;
            case MessageEventsTableModel.COL_QUEUE_ID:
                label.setFont(new Font("Courier New", Font.PLAIN, 12));
                label.setText(text);
                label.setHorizontalAlignment(SwingConstants.CENTER);
                break;
        }

        // Only selected cells are made opaque with the look-and-feel selection color. Other labels
        // stay transparent, so the table's own background shows through.
        if (isSelected) {
            label.setOpaque(true);
            label.setBackground(UIManager.getColor("Table.selectionBackground"));
        }

        return label;
    }

}
