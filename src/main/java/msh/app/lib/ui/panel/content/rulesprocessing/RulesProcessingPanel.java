/*
 * Shows one check box per rule type, each starting from the shared RulesProcessingConfig. A click
 * writes that box's state into the config. It then sends CmdDirty for the server and
 * CmdRulesProcessingChanged carrying the same config object, so listening banners update, and
 * finally runs the optional onChange callback. getSettings returns that same config, which is
 * edited in place.
 */
package msh.app.lib.ui.panel.content.rulesprocessing;

import java.util.EnumMap;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

import msh.app.lib.settings.RuleType;
import msh.app.lib.settings.RulesProcessingConfig;
import msh.app.lib.ui.commands.CmdDirty;
import msh.app.lib.ui.panel.PanelRows;
import msh.lib.base.dispatcher.CommandsDispatcher;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IServerDesc;
import msh.lib.base.iface.IUIMessageHandler;
import msh.lib.ui.ContentPanelInfo;
import msh.lib.ui.ContentPanelState;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;
import msh.lib.ui.panel.AbstractContentPanel;

/**
 * Switches each kind of rules on or off for the server; a change marks the settings dirty and is
 * announced with {@link CmdRulesProcessingChanged}.
 */
public class RulesProcessingPanel extends AbstractContentPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * EnumMap iterates in RuleType declaration order; the on-screen row order is set separately by
	 * the layout call.
	 */
	private final Map<RuleType, JCheckBox> checkBoxes = new EnumMap<>(RuleType.class);
	private final RulesProcessingConfig config;

	public RulesProcessingPanel(IContext context, IServerDesc serverDesc, RulesProcessingConfig config, Runnable onChange) {
		this.config = config;
		checkBoxes.put(RuleType.POLICY, new JCheckBox("Process policy rules"));
		checkBoxes.put(RuleType.SIGNATURE, new JCheckBox("Process signature rules"));
		checkBoxes.put(RuleType.DISCLAIMER, new JCheckBox("Process disclaimer rules"));
		checkBoxes.put(RuleType.AUTORESPONDER, new JCheckBox("Process autoresponder rules"));
		checkBoxes.forEach((type, box) -> {
			box.setSelected(config.isEnabled(type));
			box.addActionListener(e -> {
				try {
					// The config is updated before either command is sent, so receivers read the
					// new state.
					config.setEnabled(type, box.isSelected());
					CommandsDispatcher.getInstance().sendCommand(new CmdDirty(serverDesc));
					CommandsDispatcher.getInstance().sendCommand(new CmdRulesProcessingChanged(config));
					// onChange may be null; in that case only the two commands are sent.
					if (onChange != null) {
						onChange.run();
					}
				} catch (Exception ex) {
					// A failure in any step above is shown through the context's
					// IUIMessageHandler; the steps after it are skipped, and the box keeps its new
					// checked state.
					context.getAs(IUIMessageHandler.class).showException(ex);
				}
			});
		});
		PanelRows.layout(this, new JLabel("The server processes only the kinds of rules switched on here."),
				checkBoxes.get(RuleType.POLICY), checkBoxes.get(RuleType.SIGNATURE),
				checkBoxes.get(RuleType.DISCLAIMER), checkBoxes.get(RuleType.AUTORESPONDER));
		// The panel is marked NORMAL at once, since it shows the config it was given and loads
		// nothing.
		setContentPanelInfo(ContentPanelInfo.of(ContentPanelState.NORMAL));
	}

	public RulesProcessingConfig getSettings() {
		return config;
	}

	@Override
	public String getTitle() {
		return "Rules Processing";
	}

	@Override
	public OnlineHelpUrl getHelpUrl() {
		return OnlineHelpUrl.RULES_PROCESSING_PANEL;
	}
}
