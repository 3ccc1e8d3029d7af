/*
 * Edits the reply part of an autoresponder action in four tabs. setAction clones the action given
 * and loads the controls from the clone. The controls hold the edits until getAction writes them
 * back into that same clone and returns it. The chosen template is kept apart as an id, updated by
 * the selection dialog, and beforeApply checks it and the sender addresses before the wizard may
 * go on.
 */
package msh.pm.admin.tree.autoreplyrules;

import java.awt.BorderLayout;
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import lombok.SneakyThrows;

import msh.app.lib.AutoreplySendSeveralType;
import msh.app.lib.AutoreplySenderIsFromType;
import msh.app.lib.action.desc.AutoreplyMessageActionDesc;
import msh.app.lib.templates.AutoreplySubjectUseType;
import msh.app.lib.templates.ContentFormatType;
import msh.app.lib.templates.OriginalMessageAttachType;
import msh.app.lib.templates.Template;
import msh.app.lib.templates.TemplateCollection;
import msh.app.lib.ui.panel.PanelRows;
import msh.app.lib.ui.panel.action.PanelAttachmentsList;
import msh.app.lib.ui.panel.content.templates.DlgTemplateSelect;
import msh.app.lib.ui.template.PanelTemplatesPreview;
import msh.app.lib.ui.wizard.IWizardPage;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IUIEnvContext;
import msh.lib.base.iface.IUIMessageHandler;
import msh.lib.ui.dlg.DlgMshException;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;
import msh.pm.admin.tree.rulestester.headers.PanelHeadersEdit;

/**
 * First page of the autoresponder wizard: the reply itself (template, format, subject, original
 * message, sender, one or several replies, attachments and headers). It edits a copy of the action
 * given; a template is required.
 */
public class WizardPageAutoreplyMessage extends JPanel implements IWizardPage {
	private static final long serialVersionUID = 1L;

	private final IContext context;
	private final OnlineHelpUrl onlineHelpUrl;
	/**
	 * The working copy; getAction fills and returns this same object, so two calls return one
	 * instance.
	 */
	private AutoreplyMessageActionDesc action = new AutoreplyMessageActionDesc();
	/**
	 * Null or blank means no template, which beforeApply refuses.
	 */
	private String selectedTemplateId;

	private final JLabel wndLabelTemplateName = new JLabel();
	private final PanelTemplatesPreview wndPanelPreview = new PanelTemplatesPreview();
	private final JComboBox<ContentFormatType> wndComboBoxFormat = new JComboBox<>(ContentFormatType.values());
	private final JRadioButton wndRadioSubjectOriginal = new JRadioButton("Use the original subject");
	private final JRadioButton wndRadioSubjectPrepend = new JRadioButton("Prepend to the original subject:");
	private final JRadioButton wndRadioSubjectThis = new JRadioButton("Use this subject:");
	private final JTextField wndTextFieldPrepend = new JTextField();
	private final JTextField wndTextFieldSubject = new JTextField();
	private final JComboBox<OriginalMessageAttachType> wndComboBoxOriginal = new JComboBox<>(OriginalMessageAttachType.values());
	private final JCheckBox wndCheckBoxSeparator = new JCheckBox("Insert reply separator");
	private final JRadioButton wndRadioSenderRecipient = new JRadioButton("Reply from the recipient of the message");
	private final JRadioButton wndRadioSenderFixed = new JRadioButton("Reply from this address:");
	private final JTextField wndTextFieldSenderAddress = new JTextField();
	private final JRadioButton wndRadioSendSeveral = new JRadioButton("Reply from each matching recipient");
	private final JRadioButton wndRadioSendOne = new JRadioButton("Send one reply from this address:");
	private final JTextField wndTextFieldSendOneAddress = new JTextField();
	private final PanelAttachmentsList wndPanelAttachments;
	private final PanelHeadersEdit wndPanelHeaders;

	public WizardPageAutoreplyMessage(IContext context, OnlineHelpUrl onlineHelpUrl) {
		this.context = context;
		this.onlineHelpUrl = onlineHelpUrl;
		wndPanelAttachments = new PanelAttachmentsList(context);
		wndPanelHeaders = new PanelHeadersEdit(context);

		// Each group allows one selected button at a time; the subject group has three choices,
		// the sender and send-one groups two each.
		group(wndRadioSubjectOriginal, wndRadioSubjectPrepend, wndRadioSubjectThis);
		group(wndRadioSenderRecipient, wndRadioSenderFixed);
		group(wndRadioSendSeveral, wndRadioSendOne);
		PanelRows.itemText(wndComboBoxFormat, format -> format == ContentFormatType.TEXT ? "Plain text" : "HTML");
		// A switch expression over the enum without a default must cover all constants, so adding
		// a constant to OriginalMessageAttachType stops this from compiling until a label is
		// given.
		PanelRows.itemText(wndComboBoxOriginal, type -> switch (type) {
			case DO_NOT_ATTACH_ORIGINAL -> "Don't include the original message";
			case ATTACH_ORIGINAL_UNDER_REPLY -> "Quote the original message under the reply";
			case ATTACH_ORIGINAL_AS_ATTACHMENT -> "Attach the original message";
		});

		JButton wndButtonSelectTemplate = new JButton("Select...");
		wndButtonSelectTemplate.addActionListener(e -> onSelectTemplate());
		JPanel template = new JPanel(new BorderLayout(5, 0));
		template.add(wndButtonSelectTemplate, BorderLayout.WEST);
		template.add(wndLabelTemplateName, BorderLayout.CENTER);
		JPanel message = new JPanel();
		PanelRows.layout(message, new JLabel("Template:"), template, new JLabel("Format:"), wndComboBoxFormat,
				new JLabel("Subject:"), wndRadioSubjectOriginal, wndRadioSubjectPrepend, wndTextFieldPrepend,
				wndRadioSubjectThis, wndTextFieldSubject, new JLabel("Original message:"), wndComboBoxOriginal,
				wndCheckBoxSeparator);
		JPanel messageWithPreview = new JPanel(new BorderLayout());
		messageWithPreview.add(message, BorderLayout.NORTH);
		messageWithPreview.add(wndPanelPreview.$$$getRootComponent$$$(), BorderLayout.CENTER);
		JPanel sender = new JPanel();
		PanelRows.layout(sender, wndRadioSenderRecipient, wndRadioSenderFixed, wndTextFieldSenderAddress,
				new JLabel("When several recipients match:"), wndRadioSendSeveral, wndRadioSendOne, wndTextFieldSendOneAddress);
		wndPanelHeaders.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab("Message", messageWithPreview);
		tabs.addTab("Sender", sender);
		tabs.addTab("Attachments", wndPanelAttachments);
		tabs.addTab("Headers", wndPanelHeaders);
		setLayout(new BorderLayout());
		add(tabs, BorderLayout.CENTER);
		// Only user clicks fire these listeners; setSelected from code does not, so setAction
		// calls updateControlsState itself.
		for (JRadioButton radio : new JRadioButton[] { wndRadioSubjectOriginal, wndRadioSubjectPrepend, wndRadioSubjectThis,
				wndRadioSenderRecipient, wndRadioSenderFixed, wndRadioSendSeveral, wndRadioSendOne }) {
			radio.addActionListener(e -> updateControlsState());
		}
	}

	private static void group(JRadioButton... radios) {
		ButtonGroup group = new ButtonGroup();
		for (JRadioButton radio : radios) {
			group.add(radio);
		}
	}

	/**
	 * Each address or subject text field is enabled only while the radio button that uses it is
	 * selected.
	 */
	private void updateControlsState() {
		wndTextFieldPrepend.setEnabled(wndRadioSubjectPrepend.isSelected());
		wndTextFieldSubject.setEnabled(wndRadioSubjectThis.isSelected());
		wndTextFieldSenderAddress.setEnabled(wndRadioSenderFixed.isSelected());
		wndTextFieldSendOneAddress.setEnabled(wndRadioSendOne.isSelected());
	}

	private void onSelectTemplate() {
		try {
			IUIEnvContext env = context.get(IUIEnvContext.class);
			DlgTemplateSelect dlg = new DlgTemplateSelect(env.getMainFrame(), context, "Select template");
			// Preselects the current template in the dialog; the id may be null when none is
			// chosen yet.
			dlg.setSelectedTemplateId(selectedTemplateId);
			// On cancel the earlier selection stays as it was.
			if (dlg.showDialogAndResultNotOK()) {
				return;
			}
			showTemplate(dlg.getSelectedTemplate());
		} catch (Exception ex) {
			// Any failure while opening or reading the dialog is shown to the user rather than
			// thrown out of the button handler.
			DlgMshException.showDialog(context, ex);
		}
	}

	private void showTemplate(Template template) {
		// Only the id goes into the action later; the name and contents are just for display.
		selectedTemplateId = template.id();
		wndLabelTemplateName.setText(template.name());
		// A template may lack either body; a missing one is previewed as an empty string.
		wndPanelPreview.setPreviewContent(template.html() == null ? "" : template.html().content(),
				template.text() == null ? "" : template.text().content());
	}

	/**
	 * Shows the action; the page edits a copy, so the rule keeps it unchanged until OK.
	 */
	@SneakyThrows
	public void setAction(AutoreplyMessageActionDesc desc) {
		// Editing a clone keeps the caller's action untouched if the wizard is cancelled;
		// @SneakyThrows lets a checked exception from clone pass without a throws clause.
		action = desc.clone();
		selectedTemplateId = action.getTemplateId();
		// Stays as the label when the context has no template collection or the id is not in it;
		// selectedTemplateId still holds the stored id then, so beforeApply accepts it.
		wndLabelTemplateName.setText("(template not selected)");
		Optional.ofNullable(context.getAs(TemplateCollection.class))
				.flatMap(templates -> templates.findById(selectedTemplateId))
				.ifPresent(this::showTemplate);
		wndComboBoxFormat.setSelectedItem(action.getFormat());
		// Any subject type other than the two named, including USE_ORIGINAL_SUBJECT, selects the
		// original-subject button.
		switch (action.getSubjectUseType()) {
			case USE_ORIGINAL_WITH_PREPEND -> wndRadioSubjectPrepend.setSelected(true);
			case USE_THIS_SUBJECT -> wndRadioSubjectThis.setSelected(true);
			default -> wndRadioSubjectOriginal.setSelected(true);
		}
		wndTextFieldPrepend.setText(action.getSubjectPrepend());
		wndTextFieldSubject.setText(action.getSubjectThis());
		wndComboBoxOriginal.setSelectedItem(action.getOriginalMessageAttach());
		wndCheckBoxSeparator.setSelected(action.isInsertReplySeparator());
		(action.getAutoreplySenderIsFrom() == AutoreplySenderIsFromType.SENDER_IS_FIXED ? wndRadioSenderFixed
				: wndRadioSenderRecipient).setSelected(true);
		wndTextFieldSenderAddress.setText(action.getAutoreplySenderFromEmailAddress());
		(action.getAutoreplySendSeveral() == AutoreplySendSeveralType.SEND_ONE ? wndRadioSendOne : wndRadioSendSeveral)
				.setSelected(true);
		wndTextFieldSendOneAddress.setText(action.getAutoreplySendOneEmailAddress());
		wndPanelAttachments.setAttachments(action.getAttachments());
		wndPanelHeaders.setHeaderCollection(action.getHeaders());
		// Needed after setting buttons from code, so the text fields match the loaded choices.
		updateControlsState();
	}

	public AutoreplyMessageActionDesc getAction() {
		action.setTemplateId(selectedTemplateId);
		action.setFormat((ContentFormatType) wndComboBoxFormat.getSelectedItem());
		// Mirrors the switch in setAction: prepend wins, then this subject, else the original
		// subject.
		action.setSubjectUseType(wndRadioSubjectPrepend.isSelected() ? AutoreplySubjectUseType.USE_ORIGINAL_WITH_PREPEND
				: wndRadioSubjectThis.isSelected() ? AutoreplySubjectUseType.USE_THIS_SUBJECT
						: AutoreplySubjectUseType.USE_ORIGINAL_SUBJECT);
		// Both subject texts are stored whatever choice is selected, and they are not trimmed,
		// unlike the two addresses below.
		action.setSubjectPrepend(wndTextFieldPrepend.getText());
		action.setSubjectThis(wndTextFieldSubject.getText());
		action.setOriginalMessageAttach((OriginalMessageAttachType) wndComboBoxOriginal.getSelectedItem());
		action.setInsertReplySeparator(wndCheckBoxSeparator.isSelected());
		action.setAutoreplySenderIsFrom(wndRadioSenderFixed.isSelected() ? AutoreplySenderIsFromType.SENDER_IS_FIXED
				: AutoreplySenderIsFromType.SENDER_IS_MESSAGE_RECIPIENT);
		// Trimmed so an address typed with spaces around it is stored bare.
		action.setAutoreplySenderFromEmailAddress(wndTextFieldSenderAddress.getText().trim());
		action.setAutoreplySendSeveral(wndRadioSendOne.isSelected() ? AutoreplySendSeveralType.SEND_ONE
				: AutoreplySendSeveralType.SEND_SEVERAL);
		action.setAutoreplySendOneEmailAddress(wndTextFieldSendOneAddress.getText().trim());
		action.setAttachments(wndPanelAttachments.getAttachments());
		action.setHeaders(wndPanelHeaders.getHeaderCollection());
		return action;
	}

	@Override
	public String getWizardPageName() {
		return "Auto Reply";
	}

	/**
	 * Refuses a reply without a template, and a fixed or single sender without an address.
	 */
	@Override
	public boolean beforeApply() {
		// Checks run in order and only the first problem is reported; e.g. with a template chosen,
		// a fixed sender and a blank address, the message asks for the reply-from address and the
		// page stays.
		String problem = selectedTemplateId == null || selectedTemplateId.isBlank() ? "Select the template of the auto reply."
				: wndRadioSenderFixed.isSelected() && wndTextFieldSenderAddress.getText().isBlank() ? "Provide the address to reply from."
						: wndRadioSendOne.isSelected() && wndTextFieldSendOneAddress.getText().isBlank()
								? "Provide the address to send the one reply from." : null;
		if (problem != null) {
			// A missing message handler in the context would make this call fail.
			context.getAs(IUIMessageHandler.class).showInformationMessage(problem);
			return false;
		}
		return true;
	}

	/**
	 * Nothing is stored here; the page's values reach the action only through getAction.
	 */
	@Override
	public void apply() {
	}

	@Override
	public OnlineHelpUrl getHelpUrl() {
		return onlineHelpUrl;
	}

	@Override
	public boolean isAdvanced() {
		// Always shown, never among the advanced pages.
		return false;
	}
}
