/*
 * Shows a template read-only in two tabs: the HTML body rendered on the first and the plain text
 * body on the second. Content is replaced as a whole through setPreviewContent, and the tab can be
 * changed from outside with switchToTab. Each selection change is passed on as an ActionEvent
 * whose command is the new tab index, so a caller can keep another tabbed view in step.
 */
package msh.app.lib.ui.template;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;
import java.util.Optional;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;

import lombok.Setter;

import msh.lib.ui.html.DataImageHtmlEditorKit;

/**
 * Read-only preview of a template: its HTML body on the first tab, its plain text body on the
 * second. A tab switch is told to the listener with the tab index as the action command.
 */
public class PanelTemplatesPreview {
	private final JPanel wndPanelContent = new JPanel(new BorderLayout());
	private final JTabbedPane wndTabbedPane = new JTabbedPane(JTabbedPane.BOTTOM);
	private final JEditorPane wndTextPaneHtml = new JEditorPane();
	private final JTextPane wndTextPanePlain = new JTextPane();
	/**
	 * Lombok generates setTabbedPaneSwitchedListener. The field may stay null, in which case tab
	 * changes are not reported.
	 */
	@Setter
	private ActionListener tabbedPaneSwitchedListener;

	public PanelTemplatesPreview() {
		wndTextPaneHtml.setEditable(false);
		wndTextPaneHtml.setContentType("text/html");
		// Set after the content type, so this kit replaces the one that setContentType installed.
		wndTextPaneHtml.setEditorKit(new DataImageHtmlEditorKit());
		wndTextPaneHtml.setBackground(Color.white);
		wndTextPanePlain.setFont(new Font("Courier New", Font.PLAIN, 12));
		wndTextPanePlain.setEditable(false);
		wndTextPanePlain.setBackground(Color.white);
		wndTabbedPane.addTab("Html", new JScrollPane(wndTextPaneHtml));
		wndTabbedPane.addTab("Text", new JScrollPane(wndTextPanePlain));
		wndPanelContent.add(wndTabbedPane, BorderLayout.CENTER);

		// The filter suppresses the event when no tab is selected (index -1), so a listener that
		// parses the command never receives "-1".
		wndTabbedPane.addChangeListener(e -> Optional.ofNullable(tabbedPaneSwitchedListener)
				.filter(it -> wndTabbedPane.getSelectedIndex() != -1)
				.ifPresent(it -> it.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
						Integer.toString(wndTabbedPane.getSelectedIndex())))));
	}

	public void setPreviewContent(String html, String text) {
		// Objects.toString turns a null body into "". Resetting the caret to 0 scrolls each pane
		// back to the top after new content is loaded.
		wndTextPaneHtml.setText(Objects.toString(html, ""));
		wndTextPaneHtml.setCaretPosition(0);
		wndTextPanePlain.setText(Objects.toString(text, ""));
		wndTextPanePlain.setCaretPosition(0);
	}

	public void switchToTab(int index) {
		wndTabbedPane.setSelectedIndex(index);
	}

	public JComponent $$$getRootComponent$$$() {
		return wndPanelContent;
	}
}
