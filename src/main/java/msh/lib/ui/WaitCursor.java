/*
 * Switches components to the busy cursor and back. show and hide track a single component in
 * static state, so showing a second component first restores the first one. createListener wraps
 * an action so its component shows the busy cursor only while the action runs, and the finally
 * block restores it even when the action throws.
 */
package msh.lib.ui;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionListener;
import java.util.Objects;

public class WaitCursor {

	private static final Cursor BUSY = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
	private static final Cursor NORMAL = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);

	/**
	 * Only one component is tracked at a time across the whole application.
	 */
	private static Component component = null;

	public static void show(final Component newComp) {
		if (Objects.nonNull(component)) {
			hide();
		}
		component = newComp;
		component.setCursor(BUSY);
	}

	public static void hide() {
		if (Objects.isNull(component)) {
			return;
		}
		component.setCursor(NORMAL);
		component = null;
	}

	public static ActionListener createListener(final Component comp, final ActionListener al) {
		return ae -> {
			try {
				comp.setCursor(BUSY);
				al.actionPerformed(ae);
			}
			finally {
				comp.setCursor(NORMAL);
			}
		};
	}
}
