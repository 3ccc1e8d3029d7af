package msh.app.lib.ui.template;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.Optional;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import msh.app.lib.Message;
import msh.app.lib.templates.ContentFormatType;
import msh.app.lib.ui.dlg.usersproperties.DlgSelectUser;
import msh.app.lib.userattributes.UsersAttributesList;
import msh.app.lib.variables.MessageSubjectVar;
import msh.app.lib.variables.MessageVar;
import msh.app.lib.variables.MiscVar;
import msh.app.lib.variables.VariablesParser;
import msh.app.lib.variables.userattributes.UserAttributeVariablesBuilder;
import msh.lib.base.AppPreferences;
import msh.lib.base.helpers.TryCatch;
import msh.lib.base.iface.IContext;
import msh.lib.ui.helper.UiHelper;

public class PanelTemplatesPreviewWithUsers {

	public static final String TEMPLATE_PREVIEW_SELECTED_USER = "template.preview.selected.user";
	public static final Message SAMPLE_MESSAGE_FOR_PREVIEW = SampleMessageBuilder.createSampleMessageForPreview();

	private final IContext context;

	private JPanel wndPanelContent;
	private JButton wndButtonBrowseUser;
	private JTextField wndTextUser;
	private PanelTemplatesPreview wndPanelTemplatesPreview;
	private JButton wndButtonClearUser;

	private String htmlContent;
	private String textContent;
	private String selectedUserId;

	public PanelTemplatesPreviewWithUsers(IContext context) {
		this.$$$setupUI$$$();
		this.context = context;

		wndButtonBrowseUser.addActionListener(UiHelper.catchWithUI(context, e -> {
			var dlg = new DlgSelectUser(context, this.getUsersAttributesList());
			dlg.setSelectedEntry(this.selectedUserId);
			if (dlg.showDialogAndResultNotOK()) {
				return;
			}

			setAndSaveSelectedUser(dlg.getSelectedEntry().id());
			updateControlsState();
		}));

		wndButtonClearUser.addActionListener(UiHelper.catchWithUI(context, e -> {
			this.setAndSaveSelectedUser(null);

			this.updateControlsState();
		}));

		loadSavedSelectedUser();

		updateControlsState();
	}

	public JComponent $$$getRootComponent$$$() {
		return this.wndPanelContent;
	}

	private void loadSavedSelectedUser() {
		AppPreferences.getValue(TEMPLATE_PREVIEW_SELECTED_USER)
				.flatMap(user -> Optional.ofNullable(context.get(ObjectMapper.class))
						.map(ObjectMapper.class::cast)
						.flatMap(objectMapper -> Optional.ofNullable(TryCatch.withDefault(
								() -> objectMapper.readValue(user, String.class),
								null))))
				.ifPresent(deserializedUserId -> selectedUserId = deserializedUserId);
	}

	public void setHtmlContent(String htmlContent) {
		this.htmlContent = htmlContent;

		wndPanelTemplatesPreview.setPreviewContent(htmlContent, textContent);

		updateControlsState();
	}

	public void setTextContent(String textContent) {
		this.textContent = textContent;

		wndPanelTemplatesPreview.setPreviewContent(htmlContent, textContent);

		updateControlsState();
	}

	private void updateControlsState() {
		Optional.ofNullable(selectedUserId)
				.flatMap(id -> this.getUsersAttributesList()
						.stream()
						.filter(attributes -> attributes.id().equalsIgnoreCase(id))
						.findFirst())
				.ifPresentOrElse(attributes -> {
					wndTextUser.setText("%s <%s>".formatted(attributes.displayName(), attributes.email()));

					var variablesParser = new VariablesParser(context, SAMPLE_MESSAGE_FOR_PREVIEW);
					variablesParser.add(new MessageVar(context));
					variablesParser.add(new MessageSubjectVar());
					variablesParser.add(new MiscVar());
					variablesParser.add(UserAttributeVariablesBuilder.from(attributes));

					var html = variablesParser.proceed(this.htmlContent, ContentFormatType.HTML);
					var text = variablesParser.proceed(this.textContent, ContentFormatType.TEXT);
					wndPanelTemplatesPreview.setPreviewContent(html, text);
				},
						() -> {
							wndTextUser.setText("(not selected)");
							wndPanelTemplatesPreview.setPreviewContent(htmlContent, textContent);
						});
	}

	private void setAndSaveSelectedUser(String id) {
		this.selectedUserId = id;

		Optional.ofNullable(context.get(ObjectMapper.class))
				.map(ObjectMapper.class::cast)
				.flatMap(objectMapper -> Optional.ofNullable(
						TryCatch.withDefault(
								() -> objectMapper.writeValueAsString(selectedUserId),
								null)))
				.ifPresent(serializedUserId -> AppPreferences.setValue(TEMPLATE_PREVIEW_SELECTED_USER, serializedUserId));
	}

	public void switchToTab(int index) {
		this.wndPanelTemplatesPreview.switchToTab(index);
	}

	public void setTabbedPaneSwitchListener(ActionListener actionListener) {
		this.wndPanelTemplatesPreview.setTabbedPaneSwitchedListener(actionListener);
	}

	private UsersAttributesList getUsersAttributesList() {
		return Optional.ofNullable(this.context.get(UsersAttributesList.class))
				.map(UsersAttributesList.class::cast)
				.orElse(new UsersAttributesList());
	}

	/**
	 * Method generated by IntelliJ IDEA GUI Designer
	 * >>> IMPORTANT!! <<<
	 * DO NOT edit this method OR call it in your code!
	 *
	 * @noinspection ALL
	 */
	private void $$$setupUI$$$() {
		wndPanelContent = new JPanel();
		wndPanelContent.setLayout(new BorderLayout(0, 0));
		final JPanel panel1 = new JPanel();
		panel1.setLayout(new GridLayoutManager(1, 4, new Insets(0, 0, 0, 0), -1, -1));
		wndPanelContent.add(panel1, BorderLayout.NORTH);
		wndButtonBrowseUser = new JButton();
		wndButtonBrowseUser.setText("Browse...");
		panel1.add(wndButtonBrowseUser,
				new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
						GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
						GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
		wndTextUser = new JTextField();
		wndTextUser.setEditable(false);
		panel1.add(wndTextUser,
				new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL,
						GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED,
						null, new Dimension(150, -1), null, 0, false));
		final JLabel label1 = new JLabel();
		label1.setText("User:");
		panel1.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
				GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
		wndButtonClearUser = new JButton();
		wndButtonClearUser.setText("Clear");
		panel1.add(wndButtonClearUser,
				new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
						GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
						GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
		wndPanelTemplatesPreview = new PanelTemplatesPreview();
		wndPanelContent.add(wndPanelTemplatesPreview.$$$getRootComponent$$$(), BorderLayout.CENTER);
	}
}
