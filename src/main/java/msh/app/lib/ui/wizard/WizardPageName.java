/*
 * Wizard page that collects a rule's name, its description and whether the rule is active.
 * beforeApply blocks leaving the page while the name is blank and shows a message through the
 * context's UI message handler. apply does nothing; the owner reads the values through the getters
 * and fills them through the setters.
 */
package msh.app.lib.ui.wizard;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import msh.app.lib.ui.panel.PanelRows;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IUIMessageHandler;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;

/**
 * Last wizard page: the rule's name, its description and whether it is active. A blank name is
 * refused.
 */
public class WizardPageName extends JPanel implements IWizardPage {
	private static final long serialVersionUID = 1L;

	private final IContext context;
	private final OnlineHelpUrl onlineHelpUrl;
	private final JTextField wndTextFieldName = new JTextField();
	private final JTextArea wndTextAreaDescription = new JTextArea(5, 30);
	private final JCheckBox wndCheckBoxActive = new JCheckBox("Rule is active");

	public WizardPageName(IContext context, OnlineHelpUrl onlineHelpUrl) {
		this.context = context;
		this.onlineHelpUrl = onlineHelpUrl;

		JLabel labelName = new JLabel("Rule name:");
		labelName.setDisplayedMnemonic('n');
		labelName.setLabelFor(wndTextFieldName);
		wndTextAreaDescription.setLineWrap(true);
		wndTextAreaDescription.setWrapStyleWord(true);
		wndCheckBoxActive.setMnemonic('a');
		// New rules default to active until setRuleActive says otherwise.
		wndCheckBoxActive.setSelected(true);
		PanelRows.layout(this, labelName, wndTextFieldName, new JLabel("Description:"),
				new JScrollPane(wndTextAreaDescription), wndCheckBoxActive);
	}

	@Override
	public String getWizardPageName() {
		return "Name";
	}

	@Override
	public boolean beforeApply() {
		// Blank covers whitespace-only input, which getRuleName would trim to "". Returning false
		// reports the page as not ready.
		if (wndTextFieldName.getText().isBlank()) {
			context.getAs(IUIMessageHandler.class).showInformationMessage("Rule name cannot be empty.");
			return false;
		}
		return true;
	}

	@Override
	public void apply() {
	}

	@Override
	public OnlineHelpUrl getHelpUrl() {
		return onlineHelpUrl;
	}

	@Override
	public boolean isAdvanced() {
		return false;
	}

	public String getRuleName() {
		// Trimmed to match the blank check; the description below is returned as typed.
		return wndTextFieldName.getText().trim();
	}

	public void setRuleName(String name) {
		wndTextFieldName.setText(name);
	}

	public String getRuleDescription() {
		return wndTextAreaDescription.getText();
	}

	public void setRuleDescription(String description) {
		wndTextAreaDescription.setText(description);
	}

	public boolean isRuleActive() {
		return wndCheckBoxActive.isSelected();
	}

	public void setRuleActive(boolean active) {
		wndCheckBoxActive.setSelected(active);
	}
}
