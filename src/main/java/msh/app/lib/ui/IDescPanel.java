package msh.app.lib.ui;

import java.awt.event.WindowEvent;
import java.util.ArrayList;

import msh.lib.ui.onlinehelp.OnlineHelpUrl;

/**
 * IDescPanel is the interface which is extended with all the panels
 * which implement the Options interface (decriptors)
 * Additionally this methods are intended to work with the window title and context help
 * @param <T> the object to set descriptor of supported types
 */
public interface IDescPanel<T> {
	
	/**
	 * Returns the single descriptor edited by the panel, of the supported type T.
	 */
	public abstract T getDesc();
	
	public abstract ArrayList<T> getDescList();
	
	public abstract String getDescription();
	public abstract String getWindowTitle();
	
	/**
	 * Listeners are told when the panel wants its owner to refresh control state.
	 */
	public abstract void addUpdateControlsListener(DescPanelUpdateListener listener);
	
	public abstract void updateControlsState();
	
	public abstract OnlineHelpUrl getHelpUrl();
	
	/**
	 * Called when the host window opens; the boolean result is left to the implementing panel.
	 */
	public abstract boolean windowOpened(WindowEvent e);
}
