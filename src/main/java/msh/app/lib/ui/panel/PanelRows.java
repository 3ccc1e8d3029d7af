package msh.app.lib.ui.panel;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.function.Function;

import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * Lays out the simple descriptor panels: each component on its own row, stretched to the panel's
 * width, the rows at the top.
 */
public final class PanelRows {

	private PanelRows() {
	}

	public static void layout(JPanel panel, Component... rows) {
		panel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(3, 10, 3, 10);
		for (Component row : rows) {
			panel.add(row, c);
		}
		c.weighty = 1;
		panel.add(Box.createGlue(), c);
	}

	/**
	 * Shows the combo's items by the given text instead of their toString.
	 */
	public static <E> void itemText(JComboBox<E> combo, Function<E, String> text) {
		combo.setRenderer(itemText(text));
	}

	/**
	 * Shows the list's items by the given text instead of their toString.
	 */
	public static <E> void itemText(JList<E> list, Function<E, String> text) {
		list.setCellRenderer(itemText(text));
	}

	private static <E> DefaultListCellRenderer itemText(Function<E, String> text) {
		return new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@SuppressWarnings("unchecked")
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				return super.getListCellRendererComponent(list, value == null ? "" : text.apply((E) value), index,
						isSelected, cellHasFocus);
			}
		};
	}
}
