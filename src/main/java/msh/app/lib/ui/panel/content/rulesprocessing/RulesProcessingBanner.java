/*
 * A warning strip that is visible only while its rule type is disabled in the config. It sets its
 * visibility from the config given at construction, then registers with the CommandsDispatcher
 * singleton and updates on each CmdRulesProcessingChanged. dispose must be called to unregister
 * it.
 */
package msh.app.lib.ui.panel.content.rulesprocessing;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import msh.app.lib.settings.RuleType;
import msh.app.lib.settings.RulesProcessingConfig;
import msh.lib.base.dispatcher.CommandsDispatcher;
import msh.lib.base.dispatcher.iface.IDispatchCmd;
import msh.lib.base.dispatcher.iface.IDispatchListener;
import msh.lib.base.iface.IDisposable;
import msh.lib.ui.MshIcon;

/**
 * Warning shown above a rules panel while its kind of rules is switched off in the rules
 * processing settings; it follows {@link CmdRulesProcessingChanged}.
 */
public class RulesProcessingBanner extends JPanel implements IDispatchListener, IDisposable {
	private static final long serialVersionUID = 1L;

	private final RuleType ruleType;

	/**
	 * Registration is the constructor's last step, so visibility already reflects the given config
	 * before any command can arrive.
	 */
	public RulesProcessingBanner(RuleType ruleType, RulesProcessingConfig config) {
		super(new BorderLayout());
		this.ruleType = ruleType;
		JLabel label = new JLabel("<html>Processing of these rules is switched off: the server skips them. "
				+ "Switch it on under Rules Processing.</html>", MshIcon.WARNING, JLabel.LEFT);
		label.setBorder(BorderFactory.createEmptyBorder(6, 8, 6, 8));
		// A fixed light fill painted behind the label, because JPanel is opaque by default.
		setBackground(new Color(255, 243, 205));
		add(label, BorderLayout.CENTER);
		update(config);
		CommandsDispatcher.getInstance().registerHandler(this);
	}

	private void update(RulesProcessingConfig config) {
		setVisible(!config.isEnabled(ruleType));
		// revalidate makes the parent's layout give or take back the banner's space when its
		// visibility flips.
		revalidate();
	}

	@Override
	public void invoke(IDispatchCmd cmd) {
		// Every other command sent through the dispatcher is ignored.
		if (cmd instanceof CmdRulesProcessingChanged changed) {
			update(changed.getConfig());
		}
	}

	@Override
	public void dispose() {
		CommandsDispatcher.getInstance().unregisterHandler(this);
	}
}
