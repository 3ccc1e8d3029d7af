/*
 * Edits an add-recipient action. It has an address field, a button that fills the field from the
 * directory user picker, and a combo limited to To, Cc and Bcc. The constructor restores both
 * values from the desc; getDesc builds a new RecipientAddActionDesc from the trimmed address and
 * the chosen type. OK is enabled while the address is not blank.
 */
package msh.app.lib.ui.panel.action;

import java.awt.BorderLayout;
import java.util.Optional;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import msh.app.lib.ParticipantType;
import msh.app.lib.action.desc.RecipientAddActionDesc;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.ui.DescPanelEvent;
import msh.app.lib.ui.dlg.usersproperties.DlgSelectUser;
import msh.app.lib.ui.panel.AbstractDescPanel;
import msh.app.lib.ui.panel.PanelRows;
import msh.app.lib.userattributes.UsersAttributesList;
import msh.lib.base.iface.IContext;
import msh.lib.ui.dlg.DlgMshException;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;
import msh.lib.ui.textfield.TextFieldHelper;

/**
 * Panel of the 'add recipient' action: one address (typed or picked from the directory users) and
 * whether it goes to To, Cc or Bcc.
 */
public class PanelActionRecipientAdd extends AbstractDescPanel<IActionDesc> {
	private static final long serialVersionUID = 1L;

	private final IContext context;
	private final JTextField wndTextFieldAddress = new JTextField();
	/**
	 * Only these three types are offered, so a desc holding any other ParticipantType leaves the
	 * combo on its first item.
	 */
	private final JComboBox<ParticipantType> wndComboBoxType = new JComboBox<>(
			new ParticipantType[] { ParticipantType.TO, ParticipantType.CC, ParticipantType.BCC });

	public PanelActionRecipientAdd(IContext context, RecipientAddActionDesc desc) {
		this.context = context;

		JButton wndButtonUser = new JButton("User...");
		wndButtonUser.addActionListener(e -> selectUser());
		JPanel address = new JPanel(new BorderLayout(5, 0));
		address.add(wndTextFieldAddress, BorderLayout.CENTER);
		address.add(wndButtonUser, BorderLayout.EAST);
		JLabel labelAddress = new JLabel("Email address:");
		labelAddress.setDisplayedMnemonic('e');
		labelAddress.setLabelFor(wndTextFieldAddress);
		// The label is the type's toString with its first letter upper-cased and a colon added;
		// for example, a toString of 'bcc' would show as 'Bcc:'.
		PanelRows.itemText(wndComboBoxType, type -> type.toString().substring(0, 1).toUpperCase() + type.toString().substring(1) + ":");
		PanelRows.layout(this, labelAddress, address, new JLabel("Add as:"), wndComboBoxType);

		wndTextFieldAddress.setText(desc.getEmailAddress());
		wndComboBoxType.setSelectedItem(desc.getParticipantType());
		// The listener is added after the text is restored, so updateControlsState runs on every
		// later edit.
		TextFieldHelper.addListener(wndTextFieldAddress, this::updateControlsState);
	}

	/**
	 * On OK this replaces, rather than appends to, the address with the chosen user's email. The
	 * users list is read with context.get, and an empty new list is used if that returns null.
	 */
	private void selectUser() {
		try {
			UsersAttributesList users = Optional.ofNullable(context.get(UsersAttributesList.class)).orElseGet(UsersAttributesList::new);
			DlgSelectUser dlg = new DlgSelectUser(context, users);
			if (!dlg.showDialogAndResultNotOK()) {
				wndTextFieldAddress.setText(dlg.getSelectedEntry().email());
			}
			dlg.dispose();
		} catch (Exception ex) {
			// Any failure is shown in an error dialog instead of leaving the button's listener.
			DlgMshException.showDialog(context, ex);
		}
	}

	@Override
	public IActionDesc getDesc() {
		return new RecipientAddActionDesc(wndTextFieldAddress.getText().trim(), (ParticipantType) wndComboBoxType.getSelectedItem());
	}

	@Override
	public String getDescription() {
		return "Provide the email address of the recipient to add. You can use variables.";
	}

	@Override
	public String getWindowTitle() {
		return "Add Recipient";
	}

	@Override
	public void updateControlsState() {
		DescPanelEvent event = new DescPanelEvent(this);
		event.enableButtonOK = !wndTextFieldAddress.getText().isBlank();
		fireUpdateControlsEvent(event);
	}

	@Override
	public OnlineHelpUrl getHelpUrl() {
		return OnlineHelpUrl.ACTION_ADD_RECIPIENT;
	}
}
