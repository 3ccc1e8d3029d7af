/*
 * Split pane with a sorted list of templates on the left and, on the right, tabs previewing the
 * selected template's HTML and plain text. Selecting a list entry looks the template up by id in
 * the collection and fills both previews. getTemplate and setTemplate read and move that selection
 * by id. The divider position is saved to user preferences on every move and restored when the
 * pane is built.
 */
package msh.pm.admin.tree.templates;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.Optional;
import java.util.function.Function;
import java.util.prefs.Preferences;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;

import msh.app.lib.EncodingConvertType;
import msh.app.lib.req.desc.TemplateReqDesc;
import msh.app.lib.templates.TemplateCollection;
import msh.app.lib.ui.template.TemplateViewDto;
import msh.lib.base.helpers.StringHelper;
import msh.lib.ui.ctl.CtlList;

public class TemplatesListSplitPanel extends JSplitPane {

	private static final long serialVersionUID = -7902874671222840379L;

	/**
	 * There is one preferences node per class name, so all instances share the saved divider
	 * position.
	 */
	private Preferences pref = Preferences.userRoot().node(getClass().getName());

	private CtlList<TemplateViewDto> wndTemplatesList;

	private JTextPane wndTextPaneTextPreview;
	private JTextPane wndTextPaneHtmlPreview;
	private TemplateCollection templates;

	public TemplatesListSplitPanel(TemplateCollection templates) {
		this.templates = templates;

		addPropertyChangeListener(evt -> {
			try {
				// Every divider move, including the restore in loadWndPrefs, writes the new
				// position straight back.
				if (StringHelper.equalsIgnoreCase(evt.getPropertyName(), "dividerLocation"))
					saveWndPrefs();
			} catch (Exception ignored) {

			}
		});

		JScrollPane wndScrollPaneTemplates = new JScrollPane();
		setLeftComponent(wndScrollPaneTemplates);

		wndTemplatesList = new CtlList<>();
		wndTemplatesList.setFixedCellHeight(25);
		wndTemplatesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		wndTemplatesList.addListSelectionListener(e -> updateTemplatesListState());
		wndScrollPaneTemplates.setViewportView(wndTemplatesList);

		JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		setRightComponent(tabbedPane);

		JPanel wndTabHtmlPreview = new JPanel();
		tabbedPane.addTab("Html", null, wndTabHtmlPreview, null);
		wndTabHtmlPreview.setLayout(new BorderLayout(0, 0));

		JScrollPane wndScrollPaneHtml = new JScrollPane();
		wndTabHtmlPreview.add(wndScrollPaneHtml, BorderLayout.CENTER);

		wndTextPaneHtmlPreview = new JTextPane();
		wndTextPaneHtmlPreview.setContentType("text/html");
		wndTextPaneHtmlPreview.setEditable(false);
		wndScrollPaneHtml.setViewportView(wndTextPaneHtmlPreview);

		JPanel wndTabTextPreview = new JPanel();
		tabbedPane.addTab("Text", null, wndTabTextPreview, null);
		wndTabTextPreview.setLayout(new BorderLayout(0, 0));

		JScrollPane wndScrollPaneText = new JScrollPane();
		wndTabTextPreview.add(wndScrollPaneText, BorderLayout.CENTER);

		wndTextPaneTextPreview = new JTextPane();
		wndTextPaneTextPreview.setEditable(false);
		wndTextPaneTextPreview.setFont(new Font("Courier New", Font.PLAIN, 12));
		wndScrollPaneText.setViewportView(wndTextPaneTextPreview);

		fillTemplatesList();
		loadWndPrefs();
	}

	private void saveWndPrefs() {
		pref.putInt("wizardPageTemplate.splitPane.dividerLocation", getDividerLocation());
	}

	private void loadWndPrefs() {
		// Falls back to 250 pixels when no position has been saved yet.
		setDividerLocation(pref.getInt("wizardPageTemplate.splitPane.dividerLocation", 250));
	}

	private void updateTemplatesListState() {

		// If nothing is selected, or the collection finds no template for the id, both previews
		// keep their previous text.
		Optional.ofNullable((TemplateViewDto) wndTemplatesList.getSelectedValue())
				.flatMap(templateViewDto -> {
					return templates.findById(templateViewDto.id());
				})
				.ifPresent(template -> {
					wndTextPaneHtmlPreview.setText(template.html().content());
					wndTextPaneTextPreview.setText(template.text().content());
				});

	}

	private void fillTemplatesList() {

		// A null collection gives an empty stream. Otherwise the Optional's single Stream is
		// flattened into its templates, and each one is wrapped in a TemplateViewDto.
		Optional.ofNullable(templates).map(TemplateCollection::stream).stream()
				.flatMap(Function.identity()).forEach(element -> {
					wndTemplatesList.addElement(TemplateViewDto.from(element));
				});

		// Only a non-empty list gets an initial selection.
		if (wndTemplatesList.getModel().getSize() > 0)
			wndTemplatesList.setSelectedIndex(0);

		wndTemplatesList.sort();
	}

	public TemplateReqDesc getTemplate() {

		// With nothing selected, the id is an empty string rather than null.
		String id = Optional.ofNullable((TemplateViewDto) wndTemplatesList.getSelectedValue())
				.map(TemplateViewDto::id)
				.orElse("");

		// The encoding mode is always ENCODING_FROM_MESSAGE, whatever is selected.
		return new TemplateReqDesc(id, EncodingConvertType.ENCODING_FROM_MESSAGE);
	}

	public void setTemplate(String templateId) {

		for (int index = 0; index < wndTemplatesList.getModel().getSize(); index++) {
			TemplateViewDto templateAt = (TemplateViewDto) wndTemplatesList.getModel()
					.getElementAt(index);
			// Ids match ignoring case and the first match wins. A null or unmatched id leaves the
			// selection unchanged.
			if (templateAt.id().equalsIgnoreCase(templateId)) {
				wndTemplatesList.setSelectedIndex(index);
				return;
			}
		}
	}

}
