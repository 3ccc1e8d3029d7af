package msh.app.lib.ui;

import java.util.EventListener;

/**
 * Told by a descriptor panel when its owner should refresh the state of its controls.
 */
@FunctionalInterface
public interface DescPanelUpdateListener extends EventListener {
	void updateControlsState(DescPanelEvent event);
}
