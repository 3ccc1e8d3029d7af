/*
 * Vertical stack of state panels, one column with a row per shown panel, keyed by each panel's
 * getID so a panel is added at most once. The row count is raised with each add and lowered with
 * each remove to match the number of children; main just opens a frame holding an empty container.
 */
package msh.lib.ui.panel;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JPanel;

import msh.lib.ui.panel.state.IPanelState;

public class PanelInfoContainer extends JPanel {

	private static final long serialVersionUID = -5859420106357594948L;
	private GridLayout layout;
	private Set<String> collection = new HashSet<>();

	public static void main(String[] args) {
		try {
			
			JFrame frame = new JFrame();
			frame.setSize(800, 600);
			frame.getContentPane().add(new PanelInfoContainer());
			frame.setVisible(true);

		} catch (HeadlessException e) {
			e.printStackTrace();
		}
	}
	
	public PanelInfoContainer() {
		layout = new GridLayout(0, 1, 0, 0);
		setLayout(layout);
	}

	public void addInfo(IPanelState panel) {
		String id = panel.getID();
		
		if (collection.contains(id))
			return;
		collection.add(id);
		
		layout.setRows(layout.getRows() + 1);

		add((Component) panel);
		updateUI();
	}

	public void removeInfo(IPanelState panel) {
		String id = panel.getID();
		if (!collection.contains(id))
			return;
		
		// Together with the ID check this keeps the row count from going below zero.
		if (layout.getRows() <= 0)
			return;

		collection.remove(id);
		
		layout.setRows(layout.getRows() - 1);

		remove((Component) panel);
		updateUI();
	}
}
