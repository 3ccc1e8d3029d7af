/*
 * Wizard page that sets what happens after a rule runs: go on to the next rule or stop, chosen
 * separately for the applied and the not-applied case. The four radio buttons form two independent
 * button groups, and they convert to and from a NextActionDesc with two flags, where true means
 * "go to next rule". beforeApply always accepts the page and apply does nothing.
 */
package msh.app.lib.ui.wizard;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import msh.app.lib.action.desc.NextActionDesc;
import msh.lib.base.iface.IContext;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;

/**
 * Wizard page choosing what happens after the rule: go to the next rule or stop, once for an
 * applied rule and once for a rule that was not applied.
 */
public class WizardPageNext extends JPanel implements IWizardPage {
	private static final long serialVersionUID = 1L;

	private final OnlineHelpUrl onlineHelpUrl;
	private final JRadioButton wndRadioGoNextIfApplied = new JRadioButton("go to next rule");
	private final JRadioButton wndRadioStopIfApplied = new JRadioButton("stop processing more rules");
	private final JRadioButton wndRadioGoNextIfNotApplied = new JRadioButton("go to next rule");
	private final JRadioButton wndRadioStopIfNotApplied = new JRadioButton("stop processing more rules");
	/**
	 * Defaults to false; only setAdvanced changes it, and it is reported through isAdvanced.
	 */
	private boolean advanced;

	public WizardPageNext(IContext context, OnlineHelpUrl onlineHelpUrl) {
		this.onlineHelpUrl = onlineHelpUrl;

		// Two separate groups, so a choice in one case never clears the choice in the other.
		ButtonGroup applied = new ButtonGroup();
		applied.add(wndRadioGoNextIfApplied);
		applied.add(wndRadioStopIfApplied);
		ButtonGroup notApplied = new ButtonGroup();
		notApplied.add(wndRadioGoNextIfNotApplied);
		notApplied.add(wndRadioStopIfNotApplied);

		JPanel panel = new JPanel(new GridLayout(0, 1));
		panel.add(new JLabel("If this rule is applied:"));
		panel.add(wndRadioGoNextIfApplied);
		panel.add(wndRadioStopIfApplied);
		panel.add(new JLabel(" "));
		panel.add(new JLabel("If this rule is not applied:"));
		panel.add(wndRadioGoNextIfNotApplied);
		panel.add(wndRadioStopIfNotApplied);
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		add(panel);
		// Selects a button in each group from a fresh NextActionDesc, so neither group starts
		// empty.
		setNextRule(new NextActionDesc());
	}

	@Override
	public String getWizardPageName() {
		return "Next Rule";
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
		return advanced;
	}

	public void setAdvanced(boolean advanced) {
		this.advanced = advanced;
	}

	/**
	 * Each flag selects exactly one button of its group; for example, ifApplied false selects
	 * "stop processing more rules" under the applied label.
	 */
	public void setNextRule(NextActionDesc next) {
		(next.isIfApplied() ? wndRadioGoNextIfApplied : wndRadioStopIfApplied).setSelected(true);
		(next.isIfNotApplied() ? wndRadioGoNextIfNotApplied : wndRadioStopIfNotApplied).setSelected(true);
	}

	public NextActionDesc getNextRule() {
		// Only the go-next buttons are read. For example, "stop" for applied and "go to next rule"
		// for not applied gives (false, true).
		return new NextActionDesc(wndRadioGoNextIfApplied.isSelected(), wndRadioGoNextIfNotApplied.isSelected());
	}
}
