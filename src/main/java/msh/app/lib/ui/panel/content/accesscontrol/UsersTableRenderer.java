/*
 * Renders each table cell as the default label with the user icon added, so every value shown
 * through this renderer gets that icon.
 */
package msh.app.lib.ui.panel.content.accesscontrol;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import msh.lib.ui.MshIcon;

/**
 * Renders a user's login with the user icon.
 */
public class UsersTableRenderer extends DefaultTableCellRenderer {
    private static final long serialVersionUID = 6170245938361546124L;

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        // Passing false for hasFocus means the focused cell never gets the focus border. The
        // default renderer returns itself, a JLabel, which is why the cast holds.
        JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
        label.setIcon(MshIcon.USER);
        return label;
    }
}
