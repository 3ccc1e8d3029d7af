/*
 * Offers a wizard page for the duplicate-disclaimer check: an enable checkbox, a sensitivity
 * slider from 3 to 10, and an explanatory label. The checkbox's action listener keeps the slider
 * enabled only while the box is ticked. setSettings copies a DisclaimerNoDuplicatesDesc into the
 * controls and re-syncs that state, while getSettings builds a new desc from the controls on each
 * call. apply and beforeApply do no work, so values stay in the controls until getSettings reads
 * them.
 */
package msh.pm.admin.tree.disclaimerrules;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;

import msh.app.lib.req.desc.DisclaimerNoDuplicatesDesc;
import msh.app.lib.ui.wizard.IWizardPage;
import msh.lib.base.iface.IContext;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;

public class WizardPageNoDuplicates extends JPanel implements IWizardPage {

	private static final long serialVersionUID = 5785589812129375714L;
	private final OnlineHelpUrl onlineHelpUrl;
	private JSlider wndSliderSensitivity;
	private JCheckBox wndCheckBoxEnable;

	/**
	 * Create the panel.
	 */
	public WizardPageNoDuplicates(IContext context, final OnlineHelpUrl onlineHelpUrl) {
		this.onlineHelpUrl = onlineHelpUrl;
		{
			wndCheckBoxEnable = new JCheckBox("Enable duplicates protector");
			wndCheckBoxEnable.setMnemonic('e');
			// The listener runs on clicks. setSelected does not raise action events, so code that
			// ticks the box programmatically must call updateControlsState itself.
			wndCheckBoxEnable.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent ev) {
					try {
						updateControlsState();
					}
					catch (final Exception e) {}
				}
			});
			// Starting ticked matches the slider's default enabled state, so no sync call is
			// needed here.
			wndCheckBoxEnable.setSelected(true);
		}
		final JLabel lbltekstWyjasniajacyO = new JLabel("<html>If value of sensitivity is higher then searching for disclaimer is more tight. Highest value will look for disclaimer exactly the same like composed one. Any word, punctuation mark or a new line cannot be missing or cannot be added inside already inserted disclaimer. If disclaimer will be reformatted by replaying message, searching algorithm will not find it.<br>\r\n"
				+ "<br>\r\n"
				+ "Lower the value when application is inserting another disclaimer too often.");
		lbltekstWyjasniajacyO.setVerticalAlignment(SwingConstants.TOP);
		wndSliderSensitivity = new JSlider();
		// The minimum is raised to 3 and the value set to 9 while the maximum is still the default
		// 100, then the maximum drops to 10. Since 9 stays in range throughout, it is kept.
		wndSliderSensitivity.setMinimum(3);
		wndSliderSensitivity.setMajorTickSpacing(1);
		wndSliderSensitivity.setValue(9);
		wndSliderSensitivity.setMaximum(10);
		// Snapping to ticks one apart makes a released drag settle on a tick, one of the eight
		// values 3 through 10.
		wndSliderSensitivity.setSnapToTicks(true);
		wndSliderSensitivity.setPaintTicks(true);

		final JLabel lblLow = new JLabel("Low");
		final JLabel lblHigh = new JLabel("High");
		final GroupLayout groupLayout = new GroupLayout(this);
		groupLayout.setHorizontalGroup(groupLayout.createParallelGroup(Alignment.LEADING).addGroup(groupLayout.createSequentialGroup().addGroup(groupLayout.createParallelGroup(Alignment.LEADING).addGroup(groupLayout.createSequentialGroup().addContainerGap().addComponent(wndCheckBoxEnable)).addGroup(groupLayout.createSequentialGroup().addGap(27).addGroup(groupLayout.createParallelGroup(Alignment.LEADING).addGroup(groupLayout.createSequentialGroup().addComponent(lblLow).addPreferredGap(ComponentPlacement.RELATED, 371, Short.MAX_VALUE).addComponent(lblHigh)).addComponent(wndSliderSensitivity, GroupLayout.DEFAULT_SIZE, 413, Short.MAX_VALUE))).addGroup(Alignment.TRAILING, groupLayout.createSequentialGroup().addGap(27).addComponent(lbltekstWyjasniajacyO, GroupLayout.DEFAULT_SIZE, 413, Short.MAX_VALUE))).addContainerGap()));
		groupLayout.setVerticalGroup(groupLayout.createParallelGroup(Alignment.LEADING).addGroup(groupLayout.createSequentialGroup().addContainerGap().addComponent(wndCheckBoxEnable).addPreferredGap(ComponentPlacement.UNRELATED).addComponent(wndSliderSensitivity, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(ComponentPlacement.RELATED).addGroup(groupLayout.createParallelGroup(Alignment.BASELINE).addComponent(lblLow).addComponent(lblHigh)).addGap(18).addComponent(lbltekstWyjasniajacyO, GroupLayout.DEFAULT_SIZE, 122, Short.MAX_VALUE).addGap(72)));
		this.setLayout(groupLayout);

	}

	@Override
	public String getWizardPageName() {
		return "Duplicates";
	}

	@Override
	public boolean beforeApply() {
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
		return true;
	}

	private void updateControlsState() {
		final boolean enable = wndCheckBoxEnable.isSelected();
		wndSliderSensitivity.setEnabled(enable);
	}

	public DisclaimerNoDuplicatesDesc getSettings() {
		final DisclaimerNoDuplicatesDesc desc = new DisclaimerNoDuplicatesDesc();
		desc.setEnabled(wndCheckBoxEnable.isSelected());
		// The slider value is stored even when the checkbox is off, so a disabled desc still
		// carries the last sensitivity.
		desc.setSensitivity(wndSliderSensitivity.getValue());
		return desc;
	}

	public void setSettings(final DisclaimerNoDuplicatesDesc desc) {
		wndCheckBoxEnable.setSelected(desc.isEnabled());
		// JSlider clamps values outside 3 to 10, so a stored sensitivity of 12 shows, and later
		// reads back, as 10.
		wndSliderSensitivity.setValue(desc.getSensitivity());
		// Needed because setSelected above triggers no listener; without this call the slider
		// could stay enabled for a disabled desc.
		this.updateControlsState();
	}
}
