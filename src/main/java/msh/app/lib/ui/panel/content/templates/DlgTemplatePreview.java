package msh.app.lib.ui.panel.content.templates;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;

import lombok.NonNull;

import msh.app.lib.Message;
import msh.app.lib.templates.ContentFormatType;
import msh.app.lib.templates.Template;
import msh.app.lib.ui.panel.content.userattributes.DirectoryAttributesRequest;
import msh.app.lib.ui.panel.content.userattributes.DirectoryAttributesResponse;
import msh.app.lib.ui.panel.content.userattributes.table.UserAttributesEmailsTable;
import msh.app.lib.ui.template.PanelTemplatesPreview;
import msh.app.lib.ui.template.SampleMessageBuilder;
import msh.app.lib.userattributes.UsersAttributesList;
import msh.app.lib.variables.MessageSubjectVar;
import msh.app.lib.variables.MessageVar;
import msh.app.lib.variables.MiscVar;
import msh.app.lib.variables.VariablesParser;
import msh.app.lib.variables.userattributes.UserAttributeVariablesBuilder;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IServerDesc;
import msh.lib.ui.WindowPersistState;
import msh.lib.ui.ctl.CtlSplitPane;
import msh.lib.ui.dlg.DialogResult;
import msh.lib.ui.dlg.DlgBase;
import msh.lib.ui.dlg.DlgMshException;
import msh.lib.ui.panel.datareq.DataDispatcher;

/**
 * Dialog for previewing template content.
 *
 * Shows the template rendered with the directory attributes of the user
 * selected in the list of e-mail addresses.
 */

public class DlgTemplatePreview extends DlgBase {

	public static final Message SAMPLE_MESSAGE_FOR_PREVIEW = SampleMessageBuilder.createSampleMessageForPreview();

	private final IContext context;
	private final IServerDesc serverDesc;

	private JPanel panelBackground;
	private JTable wndTableEmails;
	private JSplitPane wndSplitPane;
	private JButton wndButtonClose;
	private PanelTemplatesPreview wndPanelTemplatesPreview;
	private UsersAttributesList usersAttributesList;
	private Template templateDesc;

	public DlgTemplatePreview(final JFrame parent, final IContext context, final IServerDesc serverDesc) {
		super(parent);

		this.context = context;
		this.serverDesc = serverDesc;
		new WindowPersistState(this.context, this);

		$$$setupUI$$$();

		DataDispatcher.getInstance().registerResponseListener(this);
		DataDispatcher.getInstance().sendRequest(DirectoryAttributesRequest.forServer(serverDesc));
	}

	private void createUIComponents() {
		panelBackground = contentPanel;

		wndSplitPane = new CtlSplitPane(context, "UserPropertiesPanel", 200);

		wndTableEmails = new UserAttributesEmailsTable();

		wndButtonClose = new JButton();

		wndTableEmails.getSelectionModel().addListSelectionListener(this::updateControlsState);

		wndButtonClose.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				close(DialogResult.OK);
			}
		});
	}

	@Override
	public void dispose() {
		super.dispose();

		DataDispatcher.getInstance().unregisterResponseListener(this);
	}

	/**
	 * Receive and process requested users attributes.
	 *
	 * @param directoryAttributesResponse received response.
	 */
	@SuppressWarnings("unused")
	private void receive(final DirectoryAttributesResponse directoryAttributesResponse) {
		try {
			switch (directoryAttributesResponse.getType()) {

				case UPDATE:
					usersAttributesList = directoryAttributesResponse.getUsersAttributesList();

					if (Objects.nonNull(wndTableEmails)) {
						((UserAttributesEmailsTable) wndTableEmails).getTableModel()
						                                            .setUsersAttributesList(usersAttributesList);

						if (wndTableEmails.getRowCount() > 0) {
							// Set current row to first (also triggers
							// the preview update).
							wndTableEmails.setRowSelectionInterval(0, 0);
						}
					}
					break;

				case ERROR:
					DlgMshException.showDialog(context,
					                           directoryAttributesResponse.getException(),
					                           "Error while getting users attributes.");
					break;

				default:
					break;
			}
		} catch (Exception ex) {
			DlgMshException.showDialog(context, ex, "Error while getting users attributes.");
		}
	}

	private void updateControlsState(final ListSelectionEvent event) {
		if (Objects.isNull(wndTableEmails)
		    || Objects.isNull(usersAttributesList)
		    || Objects.isNull(templateDesc)) {
			return;
		}

		final int selectedRow = wndTableEmails.getSelectedRow();

		if (selectedRow == -1) {
			return;
		}

		final String selectedMail = ((UserAttributesEmailsTable) wndTableEmails).getTableModel()
		                                                                        .getSelectedEmailAt(
				                                                                        wndTableEmails.convertRowIndexToModel(
						                                                                        selectedRow));

		final VariablesParser variablesParser = new VariablesParser(context,
		                                                            SAMPLE_MESSAGE_FOR_PREVIEW);

		usersAttributesList.stream()
		                   .filter(map -> map.email().equalsIgnoreCase(selectedMail))
		                   .findFirst()
		                   .ifPresent(userAttributes -> variablesParser.add(UserAttributeVariablesBuilder.from(
				                              userAttributes)));

		// Add default preview variables.
		variablesParser.add(new MessageVar(context));
		variablesParser.add(new MessageSubjectVar());
		variablesParser.add(new MiscVar());

		// Body parsing.
		final String html = variablesParser.proceed(templateDesc.html()
		                                                        .content(),
		                                            ContentFormatType.HTML);

		final String text = variablesParser.proceed(templateDesc.text()
		                                                        .content(),
		                                            ContentFormatType.TEXT);

		wndPanelTemplatesPreview.setPreviewContent(html, text);
	}

	public void setTemplateDesc(@NonNull final Template template) {
		this.templateDesc = template;

		setTitle("Template Preview - " + template.name());

		updateControlsState(null);
	}

	/**
	 * Method generated by IntelliJ IDEA GUI Designer
	 * >>> IMPORTANT!! <<<
	 * DO NOT edit this method OR call it in your code!
	 *
	 * @noinspection ALL
	 */
	private void $$$setupUI$$$() {
		createUIComponents();
		panelBackground.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1));
		panelBackground.add(wndSplitPane,
		                    new GridConstraints(0,
		                                        0,
		                                        1,
		                                        1,
		                                        GridConstraints.ANCHOR_CENTER,
		                                        GridConstraints.FILL_BOTH,
		                                        GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
		                                        GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW,
		                                        null,
		                                        new Dimension(200, 415),
		                                        null,
		                                        0,
		                                        false));
		final JScrollPane scrollPane1 = new JScrollPane();
		scrollPane1.setEnabled(true);
		wndSplitPane.setLeftComponent(scrollPane1);
		scrollPane1.setViewportView(wndTableEmails);
		wndPanelTemplatesPreview = new PanelTemplatesPreview();
		wndSplitPane.setRightComponent(wndPanelTemplatesPreview.$$$getRootComponent$$$());
		final JPanel panel1 = new JPanel();
		panel1.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1));
		panelBackground.add(panel1,
		                    new GridConstraints(1,
		                                        0,
		                                        1,
		                                        1,
		                                        GridConstraints.ANCHOR_SOUTH,
		                                        GridConstraints.FILL_HORIZONTAL,
		                                        GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
		                                        GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
		                                        null,
		                                        null,
		                                        null,
		                                        0,
		                                        false));
		wndButtonClose.setEnabled(true);
		wndButtonClose.setText("Close");
		panel1.add(wndButtonClose,
		           new GridConstraints(0,
		                               1,
		                               1,
		                               1,
		                               GridConstraints.ANCHOR_CENTER,
		                               GridConstraints.FILL_HORIZONTAL,
		                               GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
		                               GridConstraints.SIZEPOLICY_FIXED,
		                               null,
		                               null,
		                               null,
		                               0,
		                               false));
		final Spacer spacer1 = new Spacer();
		panel1.add(spacer1,
		           new GridConstraints(0,
		                               0,
		                               1,
		                               1,
		                               GridConstraints.ANCHOR_CENTER,
		                               GridConstraints.FILL_HORIZONTAL,
		                               GridConstraints.SIZEPOLICY_WANT_GROW,
		                               GridConstraints.SIZEPOLICY_CAN_SHRINK,
		                               null,
		                               null,
		                               null,
		                               0,
		                               false));
	}

	/**
	 * @noinspection ALL
	 */
	public JComponent $$$getRootComponent$$$() {
		return panelBackground;
	}
}
