/*
 * Saves and restores a window's location and size, and split-pane divider positions, in Java
 * Preferences under a node named after the window's class. The constructor registers listeners and
 * applies the saved bounds at once. On closing, the bounds are written unless the window was last
 * reported as maximized, so the normal-size geometry is kept. A window with no saved position is
 * centred on the main frame.
 */
package msh.lib.ui;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.event.WindowStateListener;
import java.util.Optional;
import java.util.prefs.Preferences;

import javax.swing.JFrame;
import javax.swing.JSplitPane;

import lombok.extern.slf4j.Slf4j;

import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IUIEnvContext;
import msh.lib.base.iface.IUIMessageHandler;

@Slf4j
public class WindowPersistState {

	private final Window window;
	private final IContext context;

	private Preferences pref = null;

	private int pos_x;
	private int pos_y;
	private int size_w;
	private int size_h;

	/**
	 * Updated by StateListener and read when the window closes.
	 */
	private boolean maximized = false;

	public WindowPersistState(final IContext context, final Window window) {
		this.context = context;
		this.window = window;
		// All instances of one window class share this node, so each of them overwrites the
		// others' saved values.
		pref = Preferences.userRoot().node(window.getClass().getName());
		window.addWindowListener(new Listener());
		window.addWindowStateListener(new StateListener());
		// Applied after the listeners are added. The setSize here does not save anything, because
		// only windowClosing writes the bounds.
		applyPref();
	}

	public void addDividerLocationListener(final JSplitPane splitPane) {
		splitPane.addPropertyChangeListener(ev -> {
			try {
				// Only divider moves are stored, e.g. a new Integer 250 is saved as the string
				// "250".
				if (! "dividerLocation".equalsIgnoreCase(ev.getPropertyName())) {
					return;
				}
				// Two split panes of the same class in one window share this key, so the value
				// from the pane moved last is the one kept.
				final String name = window.getClass().getName() + splitPane.getClass().getSimpleName();
				Optional.ofNullable(ev.getNewValue())
						.map(Integer.class::cast)
						.map(String::valueOf)
						.ifPresent(newValue -> setCustomValue(name, newValue));
			}
			catch (Exception ex) {
				// Failures go to the UI handler when the context has one; otherwise they are
				// dropped.
				Optional.ofNullable(context)
						.map(c -> c.get(IUIMessageHandler.class))
						.map(IUIMessageHandler.class::cast)
						.ifPresent(h -> h.showException(ex));
			}
		});
	}

	public void setDividerLocation(final JSplitPane splitPane) {
		final String name = window.getClass().getName() + splitPane.getClass().getSimpleName();
		// Falls back to 200 when nothing is saved. A stored value that is not a number makes
		// parseInt throw NumberFormatException.
		splitPane.setDividerLocation(Integer.parseInt(getCustomValue(name, "200")));
	}

	private void applyPref() {
		try {
			// -1 marks that no position was saved.
			this.pos_x = pref.getInt("pos_x", -1);
			this.pos_y = pref.getInt("pos_y", -1);
			this.size_w = pref.getInt("size_w", 480);
			this.size_h = pref.getInt("size_h", 350);
			// The size is restored only together with a saved position, so a window opened for the
			// first time keeps its current size and the 480 by 350 defaults go unused.
			if (pos_x != -1 && pos_y != -1) {
				window.setLocation(new Point(pos_x, pos_y));
				window.setSize(new Dimension(size_w, size_h));
			}
			JFrame fr = null;
			if (context != null) {
				final IUIEnvContext sysCtx = context.getAs(IUIEnvContext.class);
				if (sysCtx != null) {
					fr = sysCtx.getMainFrame();
				}
			}
			// When no position was saved, the window is centred on the main frame, or on the
			// screen when there is no frame.
			if (pos_x == -1 || pos_y == -1) {
				window.setLocationRelativeTo(fr);
			}
		}
		catch (Exception ex) {
			// Errors are logged rather than thrown, so a bad preference does not stop the
			// constructor.
			log.error(ex.getMessage(), ex);
		}
	}

	public void setCustomValue(final String key, final String value) {
		pref.put(key, value);
	}

	public String getCustomValue(final String key, final String defValue) {
		return pref.get(key, defValue);
	}

	private final class StateListener implements WindowStateListener {
		@Override
		public void windowStateChanged(final WindowEvent ev) {
			try {
				// Both the horizontal and the vertical maximized bits must be set. A window
				// maximized only vertically counts as not maximized, and its bounds are saved.
				maximized = (ev.getNewState() & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH;
			}
			catch (Exception ex) {
				log.error(ex.getMessage(), ex);
			}
		}
	}

	private final class Listener implements WindowListener {
		@Override
		public void windowOpened(final WindowEvent ev) {
		}

		@Override
		public void windowIconified(final WindowEvent ev) {
		}

		@Override
		public void windowDeiconified(final WindowEvent ev) {
		}

		@Override
		public void windowDeactivated(final WindowEvent ev) {
		}

		@Override
		public void windowClosing(final WindowEvent ev) {
			try {
				// Maximized bounds are skipped, so the last normal bounds stay in place for the
				// next start.
				if (! maximized) {
					// getLocationOnScreen throws IllegalComponentStateException if the window is
					// not showing; the catch below logs it.
					final Point loc = window.getLocationOnScreen();
					pref.putInt("pos_x", loc.x);
					pref.putInt("pos_y", loc.y);
					final Dimension size = window.getSize();
					pref.putInt("size_w", size.width);
					pref.putInt("size_h", size.height);
				}
			}
			catch (Exception ex) {
				log.error(ex.getMessage(), ex);
			}
		}

		@Override
		public void windowClosed(final WindowEvent ev) {
		}

		@Override
		public void windowActivated(final WindowEvent ev) {
		}
	}
}
