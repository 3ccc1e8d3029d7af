/*
 * Edits a remove-recipient action: an address or pattern, a match mode limited to exact, wildcard
 * and regex, and check boxes for To, Cc and Bcc. The constructor restores the desc into the
 * controls. getDesc collects the checked boxes, in To, Cc, Bcc order, and builds a new
 * RecipientRemoveActionDesc with them. OK needs a non-blank address and at least one checked box;
 * it is rechecked on each address edit and each box click.
 */
package msh.app.lib.ui.panel.action;

import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import msh.app.lib.ParticipantType;
import msh.app.lib.action.desc.RecipientRemoveActionDesc;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.ui.DescPanelEvent;
import msh.app.lib.ui.panel.AbstractDescPanel;
import msh.app.lib.ui.panel.PanelRows;
import msh.lib.base.SearchPatternType;
import msh.lib.base.iface.IContext;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;
import msh.lib.ui.panel.ComboItemSearchPatternType;
import msh.lib.ui.textfield.TextFieldHelper;

/**
 * Panel of the 'remove recipient' action: the address or pattern, how it is matched, and which of
 * To, Cc and Bcc it is removed from (at least one).
 */
public class PanelActionRecipientRemove extends AbstractDescPanel<IActionDesc> {
	private static final long serialVersionUID = 1L;

	private final JTextField wndTextFieldAddress = new JTextField();
	/**
	 * Holds wrapper items rather than the enum, so a desc value is selected by wrapping it again.
	 */
	private final JComboBox<ComboItemSearchPatternType> wndComboBoxMatch = new JComboBox<>();
	private final JCheckBox wndCheckBoxTo = new JCheckBox("To");
	private final JCheckBox wndCheckBoxCc = new JCheckBox("Cc");
	private final JCheckBox wndCheckBoxBcc = new JCheckBox("Bcc");

	public PanelActionRecipientRemove(IContext context, RecipientRemoveActionDesc desc) {
		// Only three pattern types are offered here, while the external-script panel offers every
		// SearchPatternType.
		for (SearchPatternType type : List.of(SearchPatternType.EXACT, SearchPatternType.WILDCARDS, SearchPatternType.REGEX)) {
			wndComboBoxMatch.addItem(new ComboItemSearchPatternType(type));
		}
		// Zero gaps keep the check boxes flush with the left inset of the other rows.
		JPanel from = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		from.add(wndCheckBoxTo);
		from.add(wndCheckBoxCc);
		from.add(wndCheckBoxBcc);
		JLabel labelAddress = new JLabel("Email address:");
		labelAddress.setDisplayedMnemonic('e');
		labelAddress.setLabelFor(wndTextFieldAddress);
		PanelRows.layout(this, labelAddress, wndTextFieldAddress, new JLabel("Match using:"), wndComboBoxMatch,
				new JLabel("Remove from:"), from);

		wndTextFieldAddress.setText(desc.getEmailAddress());
		// A new wrapper is passed in, so the selection changes only if it compares equal to one of
		// the items already added; otherwise the first item, EXACT, stays selected.
		wndComboBoxMatch.setSelectedItem(new ComboItemSearchPatternType(desc.getMatchUsing()));
		// Each box is checked when the desc's removeFrom list contains its type; an empty list
		// leaves all three unchecked and OK off.
		wndCheckBoxTo.setSelected(desc.getRemoveFrom().contains(ParticipantType.TO));
		wndCheckBoxCc.setSelected(desc.getRemoveFrom().contains(ParticipantType.CC));
		wndCheckBoxBcc.setSelected(desc.getRemoveFrom().contains(ParticipantType.BCC));
		TextFieldHelper.addListener(wndTextFieldAddress, this::updateControlsState);
		for (JCheckBox box : List.of(wndCheckBoxTo, wndCheckBoxCc, wndCheckBoxBcc)) {
			box.addActionListener(e -> updateControlsState());
		}
	}

	@Override
	public IActionDesc getDesc() {
		// Example: To and Bcc checked gives [TO, BCC]; nothing checked gives an empty list.
		List<ParticipantType> removeFrom = new ArrayList<>();
		if (wndCheckBoxTo.isSelected()) {
			removeFrom.add(ParticipantType.TO);
		}
		if (wndCheckBoxCc.isSelected()) {
			removeFrom.add(ParticipantType.CC);
		}
		if (wndCheckBoxBcc.isSelected()) {
			removeFrom.add(ParticipantType.BCC);
		}
		// The selected item is cast and unwrapped without a null check; the combo always has an
		// item selected, because the first item added becomes the selection.
		return RecipientRemoveActionDesc.builder()
				.emailAddress(wndTextFieldAddress.getText().trim())
				.matchUsing(((ComboItemSearchPatternType) wndComboBoxMatch.getSelectedItem()).getValue())
				.removeFrom(removeFrom)
				.build();
	}

	@Override
	public String getDescription() {
		return "Provide the email address, or a pattern, of the recipients to remove.";
	}

	@Override
	public String getWindowTitle() {
		return "Remove Recipient";
	}

	@Override
	public void updateControlsState() {
		DescPanelEvent event = new DescPanelEvent(this);
		event.enableButtonOK = !wndTextFieldAddress.getText().isBlank()
				&& (wndCheckBoxTo.isSelected() || wndCheckBoxCc.isSelected() || wndCheckBoxBcc.isSelected());
		fireUpdateControlsEvent(event);
	}

	@Override
	public OnlineHelpUrl getHelpUrl() {
		return OnlineHelpUrl.ACTION_REMOVE_RECIPIENT;
	}
}
