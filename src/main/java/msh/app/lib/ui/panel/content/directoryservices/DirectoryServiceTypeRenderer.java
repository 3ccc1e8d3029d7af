/*
 * List cell renderer that replaces DirectoryServiceType values with their names from
 * DirectoryServiceTypeDisplayNames and then renders as the default renderer does.
 */
package msh.app.lib.ui.panel.content.directoryservices;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import msh.app.lib.directoryservice.DirectoryServiceType;

/**
 * Shows a directory service type by its display name in the type combo box.
 */
public class DirectoryServiceTypeRenderer extends DefaultListCellRenderer {
    private static final long serialVersionUID = -1618307715627409873L;

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        // Any other value, including null, passes through unchanged and renders exactly as the
        // default renderer shows it.
        Object text = value instanceof DirectoryServiceType type ? DirectoryServiceTypeDisplayNames.getDisplayName(type) : value;
        return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
    }
}
