/*
 * Swing panel that edits a message-count requirement tied to a recipient: a comparison, a
 * non-negative count, an interval unit and a recipient picked in a nested dialog. setupUI lays out
 * the controls in a grid. The constructor then fills the condition and interval combos, loads the
 * values of the given MessageCountBasedOnRecipientReqDesc and wires the Browse button. The
 * recipient descriptor lives in a field that the Browse dialog replaces and the read-only text
 * field displays; whether it is set decides if OK is enabled. getDesc combines it with the combo
 * and spinner values into a new descriptor.
 */
package msh.app.lib.ui.panel.req;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import lombok.Data;
import lombok.NonNull;

import msh.app.lib.ComparisonType;
import msh.app.lib.req.desc.MessageCountBasedOnRecipientReqDesc;
import msh.app.lib.req.desc.MessageRecipientReqDesc;
import msh.app.lib.req.iface.IReqDesc;
import msh.app.lib.ui.DescPanelEvent;
import msh.app.lib.ui.dlg.DlgDesc;
import msh.app.lib.ui.panel.AbstractDescPanel;
import msh.lib.base.IntervalUnitType;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IUIEnvContext;
import msh.lib.base.iface.IUIMessageHandler;
import msh.lib.ui.dlg.DialogResult;
import msh.lib.ui.dlg.DlgBase;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;

public class PanelReqMessageCountBasedOnRecipient extends AbstractDescPanel<IReqDesc> {
	private final IContext context;
	private final OnlineHelpUrl onlineHelpUrl;
	private JPanel wndPanel;

	private JComboBox<ComboItemCondition> wndComboCondition;
	private JSpinner wndSpinnerValue;
	private JComboBox<ComboItemInterval> wndComboInterval;
	private JTextField wndTextSender;
	private JButton wndButtonBrowse;

	/**
	 * Null until a recipient is chosen, unless the given descriptor already holds one; while it is
	 * null, OK stays disabled and the text field is not touched.
	 */
	private MessageRecipientReqDesc messageRecipientReqDesc;

	public PanelReqMessageCountBasedOnRecipient(@NonNull IContext context,
			@NonNull MessageCountBasedOnRecipientReqDesc desc, OnlineHelpUrl onlineHelpUrl) {
		this.context = context;
		this.onlineHelpUrl = onlineHelpUrl;

		// Must run first: it creates the combo boxes, spinner, text field and button that every
		// later step uses.
		setupUI();

		// fill condition comboBox
		Arrays.stream(new ComparisonType[] {
				ComparisonType.GE, ComparisonType.GT, ComparisonType.LE, ComparisonType.LT,
				ComparisonType.EQ, ComparisonType.NE })
				.forEach(type -> wndComboCondition.addItem(new ComboItemCondition(type)));

		// fill interval comboBox
		Arrays.stream(new IntervalUnitType[] {
				IntervalUnitType.MINUTE, IntervalUnitType.HOUR, IntervalUnitType.DAY,
				IntervalUnitType.WEEK, IntervalUnitType.MONTH })
				.forEach(type -> wndComboInterval.addItem(new ComboItemInterval(type)));

		// fill with given data
		messageRecipientReqDesc = desc.getMessageRecipientReqDesc();

		// Integer model with a minimum of 0, no maximum and a step of 1. It is set before setValue
		// so the loaded count goes into this model, and getDesc casts the value to Integer.
		wndSpinnerValue.setModel(new SpinnerNumberModel(0, 0, null, 1));
		// Fresh wrapper items select the matching list entries because @Data gives them equals by
		// their wrapped constant. An unmatched value leaves the first item added, GE or MINUTE,
		// selected.
		wndComboCondition.setSelectedItem(new ComboItemCondition(desc.getComparisonType()));
		wndComboInterval.setSelectedItem(new ComboItemInterval(desc.getIntervalUnitType()));
		wndSpinnerValue.setValue(desc.getMessageCount());

		// add listeners
		wndButtonBrowse.addActionListener(e -> browseButtonActionListener());

		// update controls
		updateControlsState();
		// Shows the loaded recipient, if any, in the read-only text field.
		updateUserTextField();
	}

	/**
	 * Opens a DlgDesc around a PanelReqMessageRecipient seeded with the current recipient. Only a
	 * DialogResult.OK result replaces the field and refreshes the text and OK state, so cancelling
	 * keeps the old recipient. Any exception, including the NoSuchElementException from
	 * orElseThrow when the context has no IUIEnvContext, goes to the IUIMessageHandler if the
	 * context has one and is otherwise dropped. Once created, the dialog is disposed in finally on
	 * every path, including the early return.
	 */
	private void browseButtonActionListener() {
		DlgDesc<IReqDesc> dlg = null;

		try {
			var env = Optional.ofNullable(context.get(IUIEnvContext.class))
					.map(IUIEnvContext.class::cast).orElseThrow();

			var panel = new PanelReqMessageRecipient(context, messageRecipientReqDesc, onlineHelpUrl);
			dlg = new DlgDesc<>(context, env.getMainFrame(), panel);
			if (dlg.showDialog() != DialogResult.OK)
				return;

			// The cast relies on PanelReqMessageRecipient returning a MessageRecipientReqDesc.
			messageRecipientReqDesc = (MessageRecipientReqDesc) panel.getDesc();
			updateUserTextField();
			updateControlsState();
		} catch (Exception ex) {
			Optional.ofNullable(context.get(IUIMessageHandler.class))
					.map(IUIMessageHandler.class::cast)
					.ifPresent(handler -> handler.showException(ex));
		} finally {
			Optional.ofNullable(dlg)
					.ifPresent(DlgBase::dispose);
		}
	}

	/**
	 * Does nothing while no recipient is set. Otherwise the text depends on the match kind: a user
	 * shows as display name followed by the email in angle brackets, and an email match shows the
	 * address. Both group kinds show the group name, and a domain match shows the domain name.
	 */
	private void updateUserTextField() {
		Optional.ofNullable(messageRecipientReqDesc)
				.ifPresent(desc -> wndTextSender.setText(switch (desc.getMatchByType()) {
					case USER -> "%s <%s>".formatted(desc.getUserMatch().displayName(), desc.getUserMatch().email());
					case EMAIL -> desc.getEmailAddress();
					case GROUP -> desc.getGroupMatch().name();
					case GROUP_ADDRESS -> desc.getGroupMatch().name();
					case DOMAIN -> desc.getDomainMatch().name();
				}));
	}

	@Override
	public IReqDesc getDesc() {
		// orElseThrow raises NoSuchElementException only when nothing is selected; the combos are
		// filled in the constructor, so a selection normally exists.
		var comparisonType = Optional.ofNullable(wndComboCondition.getSelectedItem())
				.map(ComboItemCondition.class::cast)
				.map(ComboItemCondition::getComparisonType)
				.orElseThrow();

		var intervalUnitType = Optional.ofNullable(wndComboInterval.getSelectedItem())
				.map(ComboItemInterval.class::cast)
				.map(ComboItemInterval::getIntervalUnitType)
				.orElseThrow();

		var messageCount = (Integer) wndSpinnerValue.getValue();
		// The recipient field is passed as is, null included; only updateControlsState reacts to a
		// missing recipient.
		return new MessageCountBasedOnRecipientReqDesc(comparisonType, messageCount, intervalUnitType,
				messageRecipientReqDesc);
	}

	@Override
	public String getWindowTitle() {
		return "Message Count Based On Recipient";
	}

	@Override
	public void updateControlsState() {
		var selectedSender = Objects.nonNull(messageRecipientReqDesc);
		var event = new DescPanelEvent(this);
		// OK is enabled only once a recipient descriptor exists.
		event.enableButtonOK = selectedSender;
		fireUpdateControlsEvent(event);
	}

	/**
	 * wndPanel is this panel itself, so setupUI places every component directly on it.
	 */
	private void createUIComponents() {
		wndPanel = this;
		wndComboInterval = new JComboBox<>();
		wndComboCondition = new JComboBox<>();
	}

	private void setupUI() {
		createUIComponents();

		// 9 rows by 2 columns with 10-pixel insets. Rows 0 to 7 alternate label and control, and
		// the Browse button sits in column 1 of row 1 beside the text field. Row 8 holds a spacer
		// that takes the extra height, keeping the controls at the top.
		wndPanel.setLayout(new GridLayoutManager(9, 2, new Insets(10, 10, 10, 10), -1, -1));
		final var spacer1 = new Spacer();
		wndPanel.add(spacer1, new GridConstraints(8, 0, 1, 1, GridConstraints.ANCHOR_CENTER,
				GridConstraints.FILL_VERTICAL, 1,
				GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));

		var lblCondition = new JLabel();
		lblCondition.setText("Condition:");
		lblCondition.setDisplayedMnemonic('C');
		lblCondition.setDisplayedMnemonicIndex(0);
		wndPanel.add(lblCondition,
				new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST,
						GridConstraints.FILL_NONE,
						GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0,
						false));
		// The combos and the spinner ask for a preferred width of 200; the text field below asks
		// for a minimum width of 150.
		wndPanel.add(wndComboCondition,
				new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST,
						GridConstraints.FILL_HORIZONTAL,
						GridConstraints.SIZEPOLICY_CAN_GROW,
						GridConstraints.SIZEPOLICY_FIXED, null, null, new Dimension(200, -1), 0, false));
		var lblCount = new JLabel();
		lblCount.setText("Count:");
		// Index 1 underlines the o in Count rather than its first letter.
		lblCount.setDisplayedMnemonic('O');
		lblCount.setDisplayedMnemonicIndex(1);
		wndPanel.add(lblCount, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST,
				GridConstraints.FILL_NONE,
				GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
		wndSpinnerValue = new JSpinner();
		wndPanel.add(wndSpinnerValue,
				new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_WEST,
						GridConstraints.FILL_HORIZONTAL,
						GridConstraints.SIZEPOLICY_WANT_GROW,
						GridConstraints.SIZEPOLICY_FIXED, null, null, new Dimension(200, -1), 0, false));
		var lblInterval = new JLabel();
		lblInterval.setText("Interval:");
		lblInterval.setDisplayedMnemonic('I');
		lblInterval.setDisplayedMnemonicIndex(0);
		wndPanel.add(lblInterval, new GridConstraints(6, 0, 1, 1, GridConstraints.ANCHOR_WEST,
				GridConstraints.FILL_NONE,
				GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
		wndPanel.add(wndComboInterval,
				new GridConstraints(7, 0, 1, 1, GridConstraints.ANCHOR_WEST,
						GridConstraints.FILL_HORIZONTAL,
						GridConstraints.SIZEPOLICY_CAN_GROW,
						GridConstraints.SIZEPOLICY_FIXED, null, null, new Dimension(200, -1), 0, false));
		var lblRecipient = new JLabel();
		lblRecipient.setText("Recipient:");
		wndPanel.add(lblRecipient, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST,
				GridConstraints.FILL_NONE,
				GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
		wndTextSender = new JTextField();
		// Read-only: the recipient changes only through the Browse dialog.
		wndTextSender.setEditable(false);
		wndPanel.add(wndTextSender,
				new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST,
						GridConstraints.FILL_HORIZONTAL,
						GridConstraints.SIZEPOLICY_WANT_GROW,
						GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null, 0, false));
		wndButtonBrowse = new JButton();
		wndButtonBrowse.setText("Browse...");
		wndButtonBrowse.setMnemonic('B');
		wndButtonBrowse.setDisplayedMnemonicIndex(0);
		wndPanel.add(wndButtonBrowse, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER,
				GridConstraints.FILL_HORIZONTAL,
				GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
				GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
	}

	/** @noinspection ALL */
	public JComponent $$$getRootComponent$$$() {
		// Returns this panel, since createUIComponents set wndPanel to this.
		return wndPanel;
	}

	@Override
	public OnlineHelpUrl getHelpUrl() {
		return this.onlineHelpUrl;
	}

	@Data
	private static class ComboItemCondition {
		private final ComparisonType comparisonType;

		@Override
		public String toString() {
			return comparisonType.toStringFull();
		}
	}

	@Data
	private static class ComboItemInterval {
		private final IntervalUnitType intervalUnitType;

		@Override
		public String toString() {
			return intervalUnitType.toString();
		}
	}
}
