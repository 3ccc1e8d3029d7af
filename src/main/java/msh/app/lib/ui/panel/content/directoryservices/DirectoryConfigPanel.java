/*
 * Base for the per-type configuration forms; each subclass turns its current input into a
 * DirectoryConfig.
 */
package msh.app.lib.ui.panel.content.directoryservices;

import javax.swing.JPanel;

import msh.app.lib.directoryservice.config.DirectoryConfig;

public abstract class DirectoryConfigPanel extends JPanel {
    abstract DirectoryConfig getDirectoryConfig();
}
