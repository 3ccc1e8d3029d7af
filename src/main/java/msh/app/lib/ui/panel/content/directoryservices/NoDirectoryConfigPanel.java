/*
 * Supplies the directory settings panel for the case of no directory service. It adds one empty,
 * non-opaque inner panel to itself and returns a NoDirectoryConfig when asked for its
 * configuration.
 */
package msh.app.lib.ui.panel.content.directoryservices;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JPanel;

import msh.app.lib.directoryservice.config.DirectoryConfig;
import msh.app.lib.directoryservice.config.NoDirectoryConfig;

public class NoDirectoryConfigPanel extends DirectoryConfigPanel {

	private JPanel wndPanel;

	public NoDirectoryConfigPanel() {
		$$$setupUI$$$();
	}

	private void $$$setupUI$$$() {
		createUIComponents();
		wndPanel.setBackground(new Color(-1));
		wndPanel.setOpaque(false);
	}

	/**
	 * @noinspection ALL
	 */
	public JComponent $$$getRootComponent$$$() {
		return wndPanel;
	}

	private void createUIComponents() {
		wndPanel = new JPanel();
		this.add(wndPanel);
	}

	@Override
	public DirectoryConfig getDirectoryConfig() {
		// A new instance is returned on each call, since the panel has no input to read.
		return new NoDirectoryConfig();
	}
}
