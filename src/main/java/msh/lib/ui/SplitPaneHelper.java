package msh.lib.ui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JSplitPane;

import lombok.experimental.UtilityClass;

/**
 * Split pane helpers.
 */
@UtilityClass
public class SplitPaneHelper {

	/**
	 * Puts the divider at a proportion of the pane; a pane that has no size yet gets it once it
	 * is first laid out.
	 */
	public static void setDividerLocation(JSplitPane splitPane, double proportion) {
		if (splitPane.getWidth() > 0 && splitPane.getHeight() > 0) {
			splitPane.setDividerLocation(proportion);
			return;
		}
		splitPane.setResizeWeight(proportion);
		splitPane.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				splitPane.removeComponentListener(this);
				splitPane.setDividerLocation(proportion);
			}
		});
	}
}
