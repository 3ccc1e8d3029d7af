package msh.app.lib.ui.panel;

import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.event.EventListenerList;

import msh.app.lib.ui.DescPanelEvent;
import msh.app.lib.ui.DescPanelUpdateListener;
import msh.app.lib.ui.IDescPanel;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;

/**
 * <p>
 * Actual IDescPanel
 *
 */
public abstract class AbstractDescPanel<T> extends JPanel implements IDescPanel<T> {
	private static final long serialVersionUID = 1L;

	/**
	 * One shared list holds every listener type; entries are stored as class/listener pairs, which
	 * is why firing steps by two.
	 */
	protected EventListenerList thisListenerList = new EventListenerList();

	/*
	 * (non-Javadoc)
	 * @see
	 * msh.app.lib.ui.IDescPanel#addUpdateControlsListener(msh.app.lib.ui.
	 * DescPanelUpdateListener)
	 */
	@Override
	public void addUpdateControlsListener(DescPanelUpdateListener listener) {
		this.thisListenerList.add(DescPanelUpdateListener.class, listener);
	}

	/**
	 * Removes a previously added update controls listener
	 * 
	 * @param list
	 *            - listener to remove
	 */
	public void removeUpdateControlsListener(DescPanelUpdateListener list) {
		this.thisListenerList.remove(DescPanelUpdateListener.class, list);
	}

	/**
	 * Fires the event on update dialog controls state
	 * 
	 * @param event
	 *            - event with new state
	 */
	protected void fireUpdateControlsEvent(DescPanelEvent event) {
		// Notify all listeners that have registered interest for
		// notification on this event type.
		Object[] listeners = this.thisListenerList.getListenerList();
		// Process the listeners first to last, notifying those
		// that are interested in this event.
		for (int i = 0; i < listeners.length; i += 2) {
			// Only entries registered under DescPanelUpdateListener are notified; listeners of
			// other types kept in the same list are skipped.
			if (listeners[i] == DescPanelUpdateListener.class) {
				((DescPanelUpdateListener) listeners[i + 1]).updateControlsState(event);
			}
		}
	}

	@Override
	public OnlineHelpUrl getHelpUrl() {
		return OnlineHelpUrl.DOCS_MAIN;	
	}

	@Override
	public ArrayList<T> getDescList() {
		// Returns null rather than an empty list, so callers must check for null unless a subclass
		// overrides this.
		return null;
	}

	@Override
	public boolean windowOpened(WindowEvent ev) {
		// Returning true lets the window open with no extra checks; subclasses override to veto or
		// prepare.
		return true;
	}

	@Override
	public String getDescription() {
		return "";
	}
}
