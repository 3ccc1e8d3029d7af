/*
 * Edits the loop protection limit of an autoresponder rule, at most a count of replies to one
 * sender per interval and unit. setProtection loads the controls and getProtection builds a new
 * description from them. The check box turns the limit on or off and enables the three limit
 * controls with it.
 */
package msh.pm.admin.tree.autoreplyrules;

import java.awt.FlowLayout;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import msh.app.lib.protector.MessageCountProtectionReqDesc;
import msh.app.lib.req.desc.iface.IMessageCountProtectionReqDesc;
import msh.app.lib.ui.panel.PanelRows;
import msh.app.lib.ui.wizard.IWizardPage;
import msh.lib.base.IntervalUnitType;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;

/**
 * Wizard page of the loop protection: send at most N replies to one sender per M units of time.
 */
public class WizardPageLoopProtection extends JPanel implements IWizardPage {
	private static final long serialVersionUID = 1L;

	private final OnlineHelpUrl onlineHelpUrl;
	private final JCheckBox wndCheckBoxActive = new JCheckBox("Limit the replies sent to one sender");
	/**
	 * Both spinners run from 1 to 10000 in steps of 1 and hold Integer values, which getProtection
	 * relies on when it casts.
	 */
	private final JSpinner wndSpinnerMax = new JSpinner(new SpinnerNumberModel(1, 1, 10000, 1));
	private final JSpinner wndSpinnerInterval = new JSpinner(new SpinnerNumberModel(1, 1, 10000, 1));
	private final JComboBox<IntervalUnitType> wndComboBoxPer = new JComboBox<>(IntervalUnitType.values());
	/**
	 * Set by the wizard's owner; the page only reports it.
	 */
	private boolean advanced;

	public WizardPageLoopProtection(OnlineHelpUrl onlineHelpUrl) {
		this.onlineHelpUrl = onlineHelpUrl;
		JPanel limit = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		limit.add(new JLabel("Send at most"));
		limit.add(wndSpinnerMax);
		limit.add(new JLabel("replies per"));
		limit.add(wndSpinnerInterval);
		limit.add(wndComboBoxPer);
		PanelRows.layout(this, wndCheckBoxActive, limit);
		wndCheckBoxActive.addActionListener(e -> updateControlsState());
		// Loads a default description so the controls start in a consistent state before any real
		// protection is set.
		setProtection(new MessageCountProtectionReqDesc());
	}

	private void updateControlsState() {
		boolean active = wndCheckBoxActive.isSelected();
		wndSpinnerMax.setEnabled(active);
		wndSpinnerInterval.setEnabled(active);
		wndComboBoxPer.setEnabled(active);
	}

	public void setProtection(IMessageCountProtectionReqDesc protection) {
		wndCheckBoxActive.setSelected(protection.isActive());
		// Raises stored values below 1 to the spinner minimum; e.g. a stored 0 is shown as 1, and
		// getProtection then returns 1.
		wndSpinnerMax.setValue(Math.max(1, protection.getMaxValue()));
		wndSpinnerInterval.setValue(Math.max(1, protection.getIntervalValue()));
		wndComboBoxPer.setSelectedItem(protection.getPer());
		// Needed because setSelected from code fires no action event, so the check box listener
		// does not run.
		updateControlsState();
	}

	public IMessageCountProtectionReqDesc getProtection() {
		// The limit values are kept even when the check box is off, so turning the limit back on
		// restores them.
		return new MessageCountProtectionReqDesc(wndCheckBoxActive.isSelected(), (Integer) wndSpinnerMax.getValue(),
				(Integer) wndSpinnerInterval.getValue(), (IntervalUnitType) wndComboBoxPer.getSelectedItem());
	}

	@Override
	public String getWizardPageName() {
		return "Loop Protection";
	}

	@Override
	public boolean beforeApply() {
		// Accepts any input; the spinners and combo box already restrict the choices.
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
		return advanced;
	}

	public void setAdvanced(boolean advanced) {
		this.advanced = advanced;
	}
}
