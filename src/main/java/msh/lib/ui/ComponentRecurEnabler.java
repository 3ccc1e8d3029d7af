/*
 * Sets the enabled flag on Swing components and recursively on every nested child. Labels and
 * scroll bars are skipped, and so are all components inside them.
 */
package msh.lib.ui;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JLabel;
import javax.swing.JScrollBar;

public class ComponentRecurEnabler {

	public static void setEnable(final Component[] components, final boolean enabled) {
		for (final Component c : components) {
			if (c instanceof JLabel || c instanceof JScrollBar) {
				// Skipping here comes before the recursion, so a label's own children are never
				// reached.
				continue;
			}
			c.setEnabled(enabled);
			if (c instanceof Container cont) {
				setEnable(cont.getComponents(), enabled);
			}
		}
	}
}
