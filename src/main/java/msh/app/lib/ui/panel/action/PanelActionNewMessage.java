package msh.app.lib.ui.panel.action;

import java.awt.BorderLayout;
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import msh.app.lib.action.desc.NewMessageActionDesc;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.templates.ContentFormatType;
import msh.app.lib.templates.Template;
import msh.app.lib.templates.TemplateCollection;
import msh.app.lib.ui.DescPanelEvent;
import msh.app.lib.ui.dlg.usersproperties.DlgSelectUser;
import msh.app.lib.ui.panel.AbstractDescPanel;
import msh.app.lib.ui.panel.PanelRows;
import msh.app.lib.ui.panel.content.templates.DlgTemplateSelect;
import msh.app.lib.userattributes.UsersAttributesList;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IUIEnvContext;
import msh.lib.ui.dlg.DlgMshException;
import msh.lib.ui.textfield.TextFieldHelper;
import msh.pm.admin.tree.rulestester.headers.PanelHeadersEdit;

/**
 * Panel of the 'new message' action: a message built from a template and sent to the given
 * recipients, with its own attachments and headers. OK needs a recipient and a template.
 */
public class PanelActionNewMessage extends AbstractDescPanel<IActionDesc> {
	private static final long serialVersionUID = 1L;
	private static final String NO_TEMPLATE_SELECTED = "(template not selected)";

	private final IContext context;
	private final JTextField wndTextFieldFrom = new JTextField();
	private final JTextField wndTextFieldTo = new JTextField();
	private final JTextField wndTextFieldCc = new JTextField();
	private final JTextField wndTextFieldBcc = new JTextField();
	private final JTextField wndTextFieldSubject = new JTextField();
	private final JLabel wndLabelTemplateName = new JLabel(NO_TEMPLATE_SELECTED);
	private final JComboBox<ContentFormatType> wndComboBoxFormat = new JComboBox<>(ContentFormatType.values());
	private final PanelAttachmentsList wndPanelAttachments;
	private final PanelHeadersEdit wndPanelHeaders;
	private String selectedTemplateId;

	public PanelActionNewMessage(IContext context, NewMessageActionDesc desc) {
		this.context = context;
		wndPanelAttachments = new PanelAttachmentsList(context);
		wndPanelHeaders = new PanelHeadersEdit(context);

		JButton wndButtonUserTo = new JButton("User...");
		wndButtonUserTo.addActionListener(e -> appendRecipient());
		JPanel to = new JPanel(new BorderLayout(5, 0));
		to.add(wndTextFieldTo, BorderLayout.CENTER);
		to.add(wndButtonUserTo, BorderLayout.EAST);
		JButton wndButtonSelectTemplate = new JButton("Select...");
		wndButtonSelectTemplate.addActionListener(e -> onSelectTemplate());
		JPanel template = new JPanel(new BorderLayout(5, 0));
		template.add(wndButtonSelectTemplate, BorderLayout.WEST);
		template.add(wndLabelTemplateName, BorderLayout.CENTER);
		PanelRows.itemText(wndComboBoxFormat, format -> format == ContentFormatType.TEXT ? "Plain text" : "HTML");

		JPanel message = new JPanel();
		PanelRows.layout(message, new JLabel("From (empty: the server's address):"), wndTextFieldFrom,
				new JLabel("To:"), to, new JLabel("Cc:"), wndTextFieldCc, new JLabel("Bcc:"), wndTextFieldBcc,
				new JLabel("Subject:"), wndTextFieldSubject, new JLabel("Template:"), template,
				new JLabel("Body format:"), wndComboBoxFormat);
		wndPanelHeaders.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab("Message", message);
		tabs.addTab("Attachments", wndPanelAttachments);
		tabs.addTab("Headers", wndPanelHeaders);
		setLayout(new BorderLayout());
		add(tabs, BorderLayout.CENTER);

		wndTextFieldFrom.setText(desc.getFrom());
		wndTextFieldTo.setText(desc.getTo());
		wndTextFieldCc.setText(desc.getCc());
		wndTextFieldBcc.setText(desc.getBcc());
		wndTextFieldSubject.setText(desc.getSubject());
		wndComboBoxFormat.setSelectedItem(desc.getBodyFormat());
		wndPanelAttachments.setAttachments(desc.getAttachments());
		wndPanelHeaders.setHeaderCollection(desc.getHeaders());
		selectedTemplateId = desc.getTemplateId();
		Optional.ofNullable(context.getAs(TemplateCollection.class))
				.flatMap(templates -> templates.findById(selectedTemplateId))
				.ifPresent(found -> wndLabelTemplateName.setText(found.name()));
		TextFieldHelper.addListener(wndTextFieldTo, this::updateControlsState);
	}

	private void appendRecipient() {
		try {
			DlgSelectUser dlg = new DlgSelectUser(context,
					Optional.ofNullable(context.getAs(UsersAttributesList.class)).orElseGet(UsersAttributesList::new));
			if (!dlg.showDialogAndResultNotOK()) {
				String to = wndTextFieldTo.getText().trim();
				wndTextFieldTo.setText((to.isEmpty() ? "" : to + ", ") + dlg.getSelectedEntry().email());
			}
			dlg.dispose();
		} catch (Exception ex) {
			DlgMshException.showDialog(context, ex);
		}
	}

	private void onSelectTemplate() {
		try {
			IUIEnvContext env = context.get(IUIEnvContext.class);
			DlgTemplateSelect dlg = new DlgTemplateSelect(env.getMainFrame(), context, "Select template");
			dlg.setSelectedTemplateId(selectedTemplateId);
			if (dlg.showDialogAndResultNotOK()) {
				return;
			}
			Template selected = dlg.getSelectedTemplate();
			selectedTemplateId = selected.id();
			wndLabelTemplateName.setText(selected.name());
			updateControlsState();
		} catch (Exception ex) {
			DlgMshException.showDialog(context, ex);
		}
	}

	@Override
	public IActionDesc getDesc() {
		NewMessageActionDesc desc = new NewMessageActionDesc();
		desc.setFrom(wndTextFieldFrom.getText().trim());
		desc.setTo(wndTextFieldTo.getText().trim());
		desc.setCc(wndTextFieldCc.getText().trim());
		desc.setBcc(wndTextFieldBcc.getText().trim());
		desc.setSubject(wndTextFieldSubject.getText().trim());
		desc.setTemplateId(selectedTemplateId);
		desc.setBodyFormat((ContentFormatType) wndComboBoxFormat.getSelectedItem());
		desc.setAttachments(wndPanelAttachments.getAttachments());
		desc.setHeaders(wndPanelHeaders.getHeaderCollection());
		return desc;
	}

	@Override
	public String getDescription() {
		return "Provide all needed data to send a new message. You can use variables.";
	}

	@Override
	public String getWindowTitle() {
		return "New Message";
	}

	@Override
	public void updateControlsState() {
		DescPanelEvent event = new DescPanelEvent(this);
		event.enableButtonOK = !wndTextFieldTo.getText().isBlank() && selectedTemplateId != null && !selectedTemplateId.isBlank();
		fireUpdateControlsEvent(event);
	}
}
