package msh.app.lib.ui.wizard;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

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

		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		setLayout(new BorderLayout());
		JPanel form = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(2, 0, 2, 0);
		JLabel labelName = new JLabel("Rule name:");
		labelName.setDisplayedMnemonic('n');
		labelName.setLabelFor(wndTextFieldName);
		form.add(labelName, c);
		form.add(wndTextFieldName, c);
		form.add(new JLabel("Description:"), c);
		wndTextAreaDescription.setLineWrap(true);
		wndTextAreaDescription.setWrapStyleWord(true);
		c.fill = GridBagConstraints.BOTH;
		form.add(new JScrollPane(wndTextAreaDescription), c);
		c.fill = GridBagConstraints.HORIZONTAL;
		wndCheckBoxActive.setMnemonic('a');
		wndCheckBoxActive.setSelected(true);
		form.add(wndCheckBoxActive, c);
		add(form, BorderLayout.NORTH);
	}

	@Override
	public String getWizardPageName() {
		return "Name";
	}

	@Override
	public boolean beforeApply() {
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
