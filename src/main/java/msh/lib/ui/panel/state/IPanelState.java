/*
 * Each state panel implements this to return its own constant ID string.
 */
package msh.lib.ui.panel.state;

public interface IPanelState {
    public String getID();
}
