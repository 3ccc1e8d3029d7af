/*
 * Offers a wizard page that places the disclaimer at the top or the bottom of a message. Two radio
 * buttons share a ButtonGroup so one is selected at a time, with bottom selected initially.
 * setSettings loads the choice from the first action of a collection, and getSettings turns the
 * current selection back into a DisclaimerPositionType. apply and beforeApply do no work, so the
 * selection stays in the buttons until getSettings is called.
 */
package msh.pm.admin.tree.disclaimerrules;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.LayoutStyle.ComponentPlacement;

import msh.app.lib.DisclaimerPositionType;
import msh.app.lib.action.desc.AddDisclaimerActionDesc;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.action.iface.IActionDescCollection;
import msh.app.lib.ui.wizard.IWizardPage;
import msh.lib.base.iface.IContext;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;

public class WizardPageDisclaimerPosition extends JPanel implements IWizardPage {

	private static final long serialVersionUID = -4373997190417148523L;

	/**
	 * Keeps the two radio buttons mutually exclusive; selecting one through setSelected clears the
	 * other.
	 */
	private final ButtonGroup buttonGroup = new ButtonGroup();
	private final OnlineHelpUrl onlineHelpUrl;
	private JRadioButton wndRadioButtonBottom;
	private JRadioButton wndRadioButtonTop;

	/**
	 * Create the panel.
	 */
	public WizardPageDisclaimerPosition(final IContext context, final OnlineHelpUrl onlineHelpUrl) {
		this.onlineHelpUrl = onlineHelpUrl;
		{
			wndRadioButtonTop = new JRadioButton("Insert disclaimer at the top of the message");
			buttonGroup.add(wndRadioButtonTop);
			wndRadioButtonTop.setMnemonic('t');
		}
		{
			wndRadioButtonBottom = new JRadioButton("Insert disclaimer at the bottom of the message");
			buttonGroup.add(wndRadioButtonBottom);
			wndRadioButtonBottom.setSelected(true);
			wndRadioButtonBottom.setMnemonic('b');
		}
		final GroupLayout groupLayout = new GroupLayout(this);
		// Trailing container gaps of 335 and 244 with an unbounded maximum let the spare space
		// grow to the right of and below the buttons.
		groupLayout.setHorizontalGroup(groupLayout.createParallelGroup(Alignment.LEADING).addGroup(groupLayout.createSequentialGroup().addContainerGap().addGroup(groupLayout.createParallelGroup(Alignment.LEADING).addComponent(wndRadioButtonTop).addComponent(wndRadioButtonBottom)).addContainerGap(335, Short.MAX_VALUE)));
		groupLayout.setVerticalGroup(groupLayout.createParallelGroup(Alignment.LEADING).addGroup(groupLayout.createSequentialGroup().addContainerGap().addComponent(wndRadioButtonTop).addPreferredGap(ComponentPlacement.UNRELATED).addComponent(wndRadioButtonBottom).addContainerGap(244, Short.MAX_VALUE)));
		this.setLayout(groupLayout);

	}



	@Override
	public String getWizardPageName() {
		return "Position";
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
		return this.onlineHelpUrl;
	}

	@Override
	public boolean isAdvanced() {
		return true;
	}

	public DisclaimerPositionType getSettings() {
		// Bottom selected yields BOTTOM; otherwise TOP is returned, so TOP is also the answer if
		// neither button were selected.
		if (wndRadioButtonBottom.isSelected()) {
			return DisclaimerPositionType.BOTTOM;
		}
		return DisclaimerPositionType.TOP;
	}

	public void setSettings(final IActionDescCollection actions) {
		// Only the first action is inspected. A null first action, or one that is not an
		// AddDisclaimerActionDesc, leaves the current selection unchanged.
		final IActionDesc first = actions.getFirst();
		if (first == null) {
			return;
		}
		if (!(first instanceof AddDisclaimerActionDesc desc)) {
			return;
		}
		final DisclaimerPositionType positionType = desc.getPositionType();
		// Every position other than BOTTOM selects the top button.
		switch (positionType) {
			case BOTTOM:
				wndRadioButtonTop.setSelected(false);
				wndRadioButtonBottom.setSelected(true);
				break;
			default:
				wndRadioButtonTop.setSelected(true);
				wndRadioButtonBottom.setSelected(false);
				break;
		}
	}
}
