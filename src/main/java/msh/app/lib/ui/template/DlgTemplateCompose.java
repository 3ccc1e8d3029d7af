package msh.app.lib.ui.template;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.nio.file.Files;
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

import msh.app.lib.templates.HtmlTemplateReader;
import msh.app.lib.templates.Template;
import msh.app.lib.templates.Template.TemplateBody;
import msh.app.lib.userattributes.UsersAttributesList;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IUIMessageHandler;
import msh.lib.ui.WebBrowserHelper;
import msh.lib.ui.WindowPersistState;
import msh.lib.ui.dlg.DialogResult;
import msh.lib.ui.dlg.DlgBase;
import msh.lib.ui.onlinehelp.OnlineHelp;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;
import msh.lib.ui.textfield.TextFieldHelper;

/**
 * Composes a template: its name, its HTML and text bodies (typed, converted into each other or
 * imported from files) and a live preview as a chosen user. OK needs a name.
 */
public class DlgTemplateCompose extends DlgBase {
	private static final long serialVersionUID = 1L;

	private final Template template;
	private final JTextField wndTextFieldName = new JTextField();
	private final JButton wndButtonOK = new JButton("OK");
	private final PanelHtmlAndTextCompose wndPanelCompose = new PanelHtmlAndTextCompose();
	private final PanelImportTemplates wndPanelImport = new PanelImportTemplates();
	private final PanelTemplatesPreviewWithUsers wndPanelPreview;

	/**
	 * The preview lists the directory users of the context, which the tree keeps up to date, so the
	 * users list given here is not needed and may be null.
	 */
	public DlgTemplateCompose(IContext context, Template template, UsersAttributesList usersAttributesList) {
		super(context);
		this.template = template;
		wndPanelPreview = new PanelTemplatesPreviewWithUsers(context);

		wndPanelCompose.setContext(context);
		wndPanelCompose.setData(content(template.html()), content(template.text()));
		wndPanelPreview.setHtmlContent(content(template.html()));
		wndPanelPreview.setTextContent(content(template.text()));
		wndPanelImport.setSelectedEmbedImagesType(template.embedImagesType());
		wndTextFieldName.setText(template.name());

		wndPanelCompose.setHtmlChangeListener(e -> wndPanelPreview.setHtmlContent(wndPanelCompose.getHtmlContent()));
		wndPanelCompose.setSourceChangeListener(e -> wndPanelPreview.setHtmlContent(wndPanelCompose.getHtmlContent()));
		wndPanelCompose.setTextChangeListener(e -> wndPanelPreview.setTextContent(wndPanelCompose.getTextContent()));
		wndPanelCompose.setTabbedPaneSwitchedListener(e -> wndPanelPreview.switchToTab(Integer.parseInt(e.getActionCommand())));
		wndPanelPreview.setTabbedPaneSwitchListener(e -> wndPanelCompose.switchToTab(Integer.parseInt(e.getActionCommand())));
		wndPanelImport.setHtmlSelectedFileChangeListener(e -> wndPanelImport.getHtmlSelectedFilePath().ifPresent(path -> {
			wndPanelCompose.setData(HtmlTemplateReader.read(path, wndPanelImport.getSelectedEmbedImagesType()), wndPanelCompose.getTextContent());
			wndPanelPreview.setHtmlContent(wndPanelCompose.getHtmlContent());
		}));
		wndPanelImport.setTextSelectedFileChangeListener(catchWithUI(e -> {
			Optional<java.nio.file.Path> path = wndPanelImport.getTextSelectedFilePath();
			if (path.isPresent()) {
				wndPanelCompose.setData(wndPanelCompose.getHtmlContent(), Files.readString(path.get()));
				wndPanelPreview.setTextContent(wndPanelCompose.getTextContent());
			}
		}));

		JPanel north = new JPanel(new BorderLayout(5, 0));
		north.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		JLabel labelName = new JLabel("Name:");
		labelName.setDisplayedMnemonic('n');
		labelName.setLabelFor(wndTextFieldName);
		north.add(labelName, BorderLayout.WEST);
		north.add(wndTextFieldName, BorderLayout.CENTER);

		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, wndPanelCompose.$$$getRootComponent$$$(),
				wndPanelPreview.$$$getRootComponent$$$());
		split.setResizeWeight(0.6);

		JButton wndButtonCancel = new JButton("Cancel");
		JButton wndButtonHelp = new JButton("Help");
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(wndButtonOK);
		buttons.add(wndButtonCancel);
		buttons.add(wndButtonHelp);
		JPanel south = new JPanel(new BorderLayout());
		south.add(wndPanelImport.$$$getRootComponent$$$(), BorderLayout.CENTER);
		south.add(buttons, BorderLayout.SOUTH);

		contentPanel.add(north, BorderLayout.NORTH);
		contentPanel.add(split, BorderLayout.CENTER);
		contentPanel.add(south, BorderLayout.SOUTH);
		setMinimumSize(new Dimension(800, 600));
		setTitle(template.name() == null || template.name().isEmpty() ? "Add Template" : "Edit Template - [%s]".formatted(template.name()));

		getRootPane().setDefaultButton(wndButtonOK);
		wndButtonOK.addActionListener(e -> close(DialogResult.OK));
		wndButtonCancel.addActionListener(e -> close(DialogResult.Cancel));
		wndButtonHelp.addActionListener(catchWithUI(e -> WebBrowserHelper.browseUrl(OnlineHelp.get(OnlineHelpUrl.TEMPLATE_COMPOSE_WINDOW))));
		TextFieldHelper.addListener(wndTextFieldName, this::updateControlsState);
		updateControlsState();
		new WindowPersistState(context, this);
	}

	private static String content(TemplateBody body) {
		return body == null || body.content() == null ? "" : body.content();
	}

	private void updateControlsState() {
		wndButtonOK.setEnabled(!wndTextFieldName.getText().isBlank());
	}

	/**
	 * The edited template: same id, type and body ids as the one given, with the new name, bodies
	 * and images choice.
	 */
	public Template getTemplate() {
		return Template.builder()
				.id(template.id())
				.name(wndTextFieldName.getText().trim())
				.type(template.type())
				.html(new TemplateBody(template.html() == null ? null : template.html().id(), wndPanelCompose.getHtmlContent()))
				.text(new TemplateBody(template.text() == null ? null : template.text().id(), wndPanelCompose.getTextContent()))
				.embedImagesType(wndPanelImport.getSelectedEmbedImagesType())
				.build();
	}
}
