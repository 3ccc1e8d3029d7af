/*
 * Lets the user compose a test message for the rules tester and turns it into a Message. The form
 * holds addresses, subject, HTML and text bodies, headers and attachments. The run button is
 * enabled only while the From field holds a valid address and the To field at least one recipient,
 * rechecked on every edit of those two fields. setMessage pre-fills the form, and getMessage
 * builds a MIME message from it together with a participant list of sender, To and Cc addresses.
 */
package msh.pm.admin.tree.rulestester;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.time.LocalDateTime;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import msh.app.lib.MailAddress;
import msh.app.lib.Message;
import msh.app.lib.Participant;
import msh.app.lib.ParticipantCollection;
import msh.app.lib.ParticipantType;
import msh.app.lib.helpers.MimeMessageHelper;
import msh.app.lib.ui.panel.PanelRows;
import msh.lib.base.helpers.GuidHelper;
import msh.lib.base.iface.IContext;
import msh.lib.ui.WebBrowserHelper;
import msh.lib.ui.WindowPersistState;
import msh.lib.ui.dlg.DialogResult;
import msh.lib.ui.dlg.DlgBase;
import msh.lib.ui.onlinehelp.OnlineHelp;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;
import msh.lib.ui.textfield.TextFieldHelper;
import msh.pm.admin.tree.rulestester.attachments.PanelAttachmentsAdd;
import msh.pm.admin.tree.rulestester.headers.PanelHeadersEdit;
import msh.pm.admin.tree.rulestester.service.TestMessageBody;

/**
 * Composes a test message for the rules tester: addresses, subject, HTML and text bodies, headers
 * and attachments. OK needs a sender and a recipient.
 */
public class DlgRulesTesterCompose extends DlgBase {
	private static final long serialVersionUID = 1L;

	private final JTextField wndTextFieldFrom = new JTextField();
	private final JTextField wndTextFieldTo = new JTextField();
	private final JTextField wndTextFieldCc = new JTextField();
	private final JTextField wndTextFieldSubject = new JTextField();
	private final JTextArea wndTextAreaHtml = new JTextArea();
	private final JTextArea wndTextAreaText = new JTextArea();
	private final PanelHeadersEdit wndPanelHeaders;
	private final PanelAttachmentsAdd wndPanelAttachments = new PanelAttachmentsAdd();
	private final JTabbedPane wndTabbedPane = new JTabbedPane();
	/**
	 * The dialog's OK button, labelled for running the test; it is also the default button, so
	 * Enter runs the test.
	 */
	private final JButton wndButtonOK = new JButton("Run Test");

	public DlgRulesTesterCompose(IContext context) {
		super(context);
		wndPanelHeaders = new PanelHeadersEdit(context);

		JPanel addresses = new JPanel();
		PanelRows.layout(addresses, new JLabel("From:"), wndTextFieldFrom, new JLabel("To (separate addresses with commas):"),
				wndTextFieldTo, new JLabel("Cc:"), wndTextFieldCc, new JLabel("Subject:"), wndTextFieldSubject);
		// A fixed-width font keeps raw HTML and text bodies readable.
		wndTextAreaHtml.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		wndTextAreaText.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		// Tab order matters: setMessage selects the HTML body by index 0 and the text body by
		// index 1.
		wndTabbedPane.addTab("Html", new JScrollPane(wndTextAreaHtml));
		wndTabbedPane.addTab("Text", new JScrollPane(wndTextAreaText));
		wndTabbedPane.addTab("Headers", wndPanelHeaders);
		wndTabbedPane.addTab("Attachments", wndPanelAttachments.$$$getRootComponent$$$());

		JButton wndButtonCancel = new JButton("Cancel");
		JButton wndButtonHelp = new JButton("Help");
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(wndButtonOK);
		buttons.add(wndButtonCancel);
		buttons.add(wndButtonHelp);
		contentPanel.add(addresses, BorderLayout.NORTH);
		contentPanel.add(wndTabbedPane, BorderLayout.CENTER);
		contentPanel.add(buttons, BorderLayout.SOUTH);
		setMinimumSize(new Dimension(600, 550));
		setTitle("Test Message");

		getRootPane().setDefaultButton(wndButtonOK);
		wndButtonOK.addActionListener(e -> close(DialogResult.OK));
		wndButtonCancel.addActionListener(e -> close(DialogResult.Cancel));
		// catchWithUI wraps the listener so an error opening the browser is handled by the dialog
		// base class rather than escaping the event.
		wndButtonHelp.addActionListener(catchWithUI(e -> WebBrowserHelper.browseUrl(OnlineHelp.get(OnlineHelpUrl.RULES_TESTER_COMPOSE_WINDOW))));
		// Only From and To are watched; the Cc field does not affect whether the test can run.
		TextFieldHelper.addListener(wndTextFieldFrom, this::updateControlsState);
		TextFieldHelper.addListener(wndTextFieldTo, this::updateControlsState);
		// Runs once with the empty fields, so the button starts disabled.
		updateControlsState();
		new WindowPersistState(context, this);
	}

	private void updateControlsState() {
		wndButtonOK.setEnabled(MailAddress.isValid(wndTextFieldFrom.getText().trim())
				&& !MailAddress.parseRecipients(wndTextFieldTo.getText()).isEmpty());
	}

	/**
	 * Fills the form, e.g. with a reply to an earlier result; the body goes to its tab.
	 */
	public void setMessage(String from, String to, String cc, String subject, TestMessageBody body) {
		// These setText calls fire the document listeners, so the run button state is updated
		// without an explicit call.
		wndTextFieldFrom.setText(from);
		wndTextFieldTo.setText(to);
		wndTextFieldCc.setText(cc);
		wndTextFieldSubject.setText(subject);
		if (body != null) {
			(body.html() ? wndTextAreaHtml : wndTextAreaText).setText(body.content());
			wndTabbedPane.setSelectedIndex(body.html() ? 0 : 1);
		}
	}

	/**
	 * The composed message, with the sender and the To and Cc recipients as its envelope.
	 */
	public Message getMessage() {
		String from = wndTextFieldFrom.getText().trim();
		// The MIME message gets the raw To and Cc text, while the participants below are built
		// from the parsed addresses; the sent date is the time of this call.
		var mime = MimeMessageHelper.builder()
				.from(from)
				.to(wndTextFieldTo.getText())
				.cc(wndTextFieldCc.getText())
				.subject(wndTextFieldSubject.getText())
				.html(wndTextAreaHtml.getText())
				.text(wndTextAreaText.getText())
				.headers(wndPanelHeaders.getHeaderCollection())
				.attachments(wndPanelAttachments.getAttachmentCollection())
				.sentDate(LocalDateTime.now())
				.build();
		ParticipantCollection participants = new ParticipantCollection();
		// The sender becomes the FROM participant, then one TO or CC participant per parsed
		// address, in the order typed.
		participants.add(new Participant(ParticipantType.FROM, MailAddress.from(from)));
		MailAddress.parseRecipients(wndTextFieldTo.getText())
				.forEach(address -> participants.add(new Participant(ParticipantType.TO, MailAddress.from(address.getAddress()))));
		MailAddress.parseRecipients(wndTextFieldCc.getText())
				.forEach(address -> participants.add(new Participant(ParticipantType.CC, MailAddress.from(address.getAddress()))));
		// Each call creates a new message with a fresh random id, so two calls give two different
		// messages.
		return new Message(GuidHelper.random12(), mime, participants);
	}
}
