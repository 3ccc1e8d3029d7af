/*
 * Extends the environment context with a settable main application window.
 */
package msh.lib.base.iface;

import javax.swing.JFrame;

public interface IUIEnvContext extends IEnvContext {

	JFrame getMainFrame();
	void setMainFrame(JFrame mainFrame);
}
