/*
 * Tree node that owns one DiagnosticLoggingPanel, built from the given context, server descriptor
 * and config. Its label and content panel both come from that panel, and the settings accessors
 * forward to it, so the node keeps no settings state of its own.
 */
package msh.app.lib.ui.panel.content.diagnosticlogging;

import javax.swing.Icon;

import msh.app.lib.DiagnosticLogsConfig;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IServerDesc;
import msh.lib.ui.MshIcon;
import msh.lib.ui.panel.iface.IContentPanel;
import msh.lib.ui.tree.MshTreeNode;

public class DiagnosticLoggingNode extends MshTreeNode {

	private static final long serialVersionUID = -3226874293904860494L;

	private final DiagnosticLoggingPanel panel;

	public DiagnosticLoggingNode(final IContext context, final IServerDesc serverDesc, final DiagnosticLogsConfig diagnosticLogsConfig) {
		super();
		this.panel = new DiagnosticLoggingPanel(context, serverDesc, diagnosticLogsConfig);
	}

	@Override
	public String toString() {
		return this.panel.getTitle();
	}

	@Override
	public IContentPanel getContentPanel() {
		return this.panel;
	}

	@Override
	public Icon getIcon() {
		return MshIcon.DIAGNOSTIC_LOGGING;
	}

	/**
	 * The panel first copies the current control values into its config, creating a default config
	 * if none is set, and then returns that config.
	 */
	public DiagnosticLogsConfig getSettings() {
		return this.panel.getSettings();
	}

	public void setSettings(final DiagnosticLogsConfig diagnosticLogsConfig) {
		this.panel.setSettings(diagnosticLogsConfig);
	}

}
