package msh.app.lib.ui.panel.content.rulesprocessing;

import lombok.Getter;

import msh.app.lib.settings.RulesProcessingConfig;
import msh.lib.base.dispatcher.iface.IDispatchCmd;

/**
 * Tells the rule panels which kinds of rules the server now processes.
 */
@Getter
public class CmdRulesProcessingChanged implements IDispatchCmd {

	private final RulesProcessingConfig config;

	public CmdRulesProcessingChanged(RulesProcessingConfig config) {
		this.config = config;
	}
}
