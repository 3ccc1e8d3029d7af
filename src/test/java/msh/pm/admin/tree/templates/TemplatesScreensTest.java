/*
 * Exercises the template, attachment and signature-marker screens over a Screens fixture. Compose
 * and link dialogs are driven through their fields and read back, and tables through their own
 * add, replace and remove methods. Panels whose buttons open modal dialogs are clicked on the
 * event thread only after type() or yes() has registered an answer for the next dialog shown,
 * because the click blocks until that dialog closes. Each test then checks the settings
 * collections and the dirty marks that the fixture counted.
 */
package msh.pm.admin.tree.templates;

import static msh.app.lib.ui.Screens.button;
import static msh.app.lib.ui.Screens.field;
import static msh.app.lib.ui.Screens.find;
import static msh.app.lib.ui.Screens.menuItem;
import static msh.app.lib.ui.Screens.whenShown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import msh.app.lib.Rule;
import msh.app.lib.action.desc.NewMessageActionDesc;
import msh.app.lib.attachments.StoredAttachment;
import msh.app.lib.iface.ISignatureSettings;
import msh.app.lib.settings.autoresponderrules.AutoresponderRule;
import msh.app.lib.settings.policyrules.PolicyRulesGroup;
import msh.app.lib.settings.signaturerules.SignatureSettings;
import msh.app.lib.templates.Template;
import msh.app.lib.ui.Screens;
import msh.app.lib.ui.dlg.DlgHtmlHyperlink;
import msh.app.lib.ui.dlg.DlgSingleLineTextInput;
import msh.app.lib.ui.template.DlgTemplateCompose;
import msh.app.lib.ui.template.PanelTemplatesPreviewWithUsers;
import msh.app.lib.ui.template.TemplateViewDto;
import msh.lib.base.AppPreferences;
import msh.lib.base.ContextAdapter;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IUIEnvContext;
import msh.lib.base.iface.IUIMessageHandler;
import msh.lib.ui.html.HtmlPane;
import msh.pm.admin.context.Context;
import msh.pm.admin.tree.attachments.AttachmentsPanel;
import msh.pm.admin.tree.attachments.AttachmentsTable;
import msh.pm.admin.tree.signatureposition.SignaturePositionPanel;
import msh.pm.admin.tree.signatureposition.SignaturePositionTable;

/**
 * Templates through the compose dialog and the templates table, with the preview as a directory
 * user, and removed through their panel; stored attachments through their table; signature
 * markers through their panel. The panels' own dialogs are answered as they open.
 */
class TemplatesScreensTest {

	@TempDir
	Path dir;

	@Test
	void templatesAreComposedClonedListedAndPreviewedAsAUser() throws Exception {
		try (Screens s = new Screens(dir)) {
			var templates = s.settings.getTemplateDescCollection();
			// The template has no name yet, so the compose dialog must start with OK disabled, and
			// its placeholder lets the preview show a user's attribute.
			Template empty = Template.builder().id("t1").type(Template.TemplateType.IMPORTED)
					.html(new Template.TemplateBody("h1", "<p>Hello {user:firstname}</p>"))
					.text(new Template.TemplateBody("x1", "Hello {user:firstname}")).build();
			// The preview user is set before the dialog is built, so its preview renders as that
			// directory user.
			AppPreferences.setValue(PanelTemplatesPreviewWithUsers.TEMPLATE_PREVIEW_SELECTED_USER, "\"u1\"");

			DlgTemplateCompose add = new DlgTemplateCompose(s.context, empty, null);
			JButton ok = button(add, JButton.class, "OK");
			assertFalse(ok.isEnabled(), "a template needs a name");
			field(add, 0).setText("Welcome");
			assertTrue(ok.isEnabled());
			// The preview is the read-only editor pane, and its text must have the placeholder
			// replaced by the chosen user's first name.
			assertTrue(find(add, JEditorPane.class, pane -> !pane.isEditable() && pane.getText().contains("Hello Ann")) != null,
					"the preview shows the chosen user's attributes");
			Template added = add.getTemplate();
			templates.putTemplate(added);
			add.dispose();
			// Composing changes only the name: the id, the HTML body's id and its content come
			// through as given.
			assertEquals(List.of("t1", "Welcome", "h1", "<p>Hello {user:firstname}</p>"),
					List.of(added.id(), added.name(), added.html().id(), added.html().content().trim()));

			TemplatesTable table = new TemplatesTable(new ArrayList<>());
			table.addTemplate(TemplateViewDto.from(added));
			// cloneWithNewIdAndName gives a new id, and the dialog returns it unchanged, as the
			// inequality below checks.
			DlgTemplateCompose clone = new DlgTemplateCompose(s.context, Template.cloneWithNewIdAndName(added, "Clone of Welcome"), null);
			Template cloned = clone.getTemplate();
			clone.dispose();
			templates.putTemplate(cloned);
			table.addTemplate(TemplateViewDto.from(cloned));
			assertNotEquals(added.id(), cloned.id());
			// Rows sort by name, so Clone of Welcome is row 0 and Welcome is row 1. Replacing
			// Welcome with Another moves the replacement to row 0.
			table.setRowSelectionInterval(1, 1);
			table.replaceSelectedTemplate(TemplateViewDto.from(Template.cloneWithNewIdAndName(added, "Another")));
			assertEquals("Another", table.getValueAt(0, 0), "sorted by name");
		}
	}

	@Test
	void aLinkKeepsItsSchemeAndTextTypedAfterItStaysOutsideIt() throws Exception {
		try (Screens s = new Screens(dir)) {
			DlgHtmlHyperlink dlg = new DlgHtmlHyperlink(null, s.context);
			// Field 1 of the link dialog holds the URL.
			field(dlg.getContentPane(), 1).setText("https://corp.example/offer");
			HtmlPane pane = new HtmlPane();
			pane.setSource("Hello");
			pane.setCaretPosition(pane.getDocument().getLength());
			pane.insertLink("our site", dlg.getUrl());
			// Text typed right after the inserted link must land after the closing tag, not inside
			// the link.
			pane.replaceSelection(" today");
			assertEquals("Hello<a href=\"https://corp.example/offer\">our site</a> today", pane.getSource());
			dlg.dispose();
		}
	}

	@Test
	void removingATemplateNamesTheRulesThatUseIt() throws Exception {
		try (Screens s = new Screens(dir)) {
			// A second template exists so that, once Footer is removed, the table has Welcome left
			// to select.
			for (String name : List.of("Footer", "Welcome")) {
				s.settings.getTemplateDescCollection().putTemplate(Template.builder().id(name).name(name)
						.html(new Template.TemplateBody("h", "<p/>")).text(new Template.TemplateBody("t", "")).build());
			}
			// Footer is used by a policy rule inside a group and by an autoresponder rule, and
			// both must be named, each with its kind, in the message shown.
			NewMessageActionDesc notify = new NewMessageActionDesc();
			notify.setTemplateId("Footer");
			Rule rule = new Rule("Notify the boss");
			rule.getActions().add(notify);
			PolicyRulesGroup group = new PolicyRulesGroup("Inbound");
			group.getActions().add(rule);
			s.settings.getPolicyRules().getActions().add(group);
			AutoresponderRule away = new AutoresponderRule("Away");
			away.getAutoreplyMessageAction().setTemplateId("Footer");
			s.settings.getAutoresponderRules().getActions().add(away);
			TemplatesPanel panel = new TemplatesPanel(s.context, s.server, s.settings.getPolicyRules(),
					s.settings.getSignatureRules(), s.settings.getDisclaimerRules(), s.settings.getAutoresponderRules());
			TemplatesTable table = find(panel, TemplatesTable.class, t -> true);
			// The panel goes into a real, showing frame so the Actions popup has a visible invoker
			// to open from.
			JFrame frame = new JFrame();
			s.commands.clear();

			SwingUtilities.invokeAndWait(() -> {
				frame.add(panel);
				frame.pack();
				frame.setVisible(true);
				// Selecting the first row picks the template that Remove acts on.
				table.setRowSelectionInterval(0, 0);
				button(panel, JButton.class, "Actions").doClick();
			});
			// The Yes answer is registered between the two event-thread calls, before Remove opens
			// its confirmation.
			yes();
			SwingUtilities.invokeAndWait(() -> {
				menuItem("Remove").doClick();
				frame.dispose();
				panel.dispose();
			});

			// Exactly one message is shown, listing both rules, and the template is still removed
			// once the confirmation is answered with Yes.
			assertEquals(List.of("<html>There are rules which uses this template:<br> [Policy] <b>Notify the boss</b><br>"
					+ "[Autoresponder] <b>Away</b><br></html>"), s.shown);
			assertTrue(s.settings.getTemplateDescCollection().findById("Footer").isEmpty());
			assertEquals("Welcome", table.getSelectedTemplate().name());
			assertEquals(1, s.dirtyMarks());
		}
	}

	@Test
	void attachmentsAreStoredRenamedAndRemoved() throws Exception {
		try (Screens s = new Screens(dir)) {
			var attachments = s.settings.getAttachmentDescCollection();
			AttachmentsPanel panel = new AttachmentsPanel(s.context, s.server, s.settings.getPolicyRules());
			AttachmentsTable table = find(panel, AttachmentsTable.class, t -> true);
			// The stored attachment carries two bytes of content.
			StoredAttachment logo = StoredAttachment.create("Logo", "logo.png", "image/png", new byte[] { 1, 2 });
			attachments.putAttachment(logo);
			table.addAttachment(logo);
			// The next line reads the selection, so the added row must be the selected one.
			// withName keeps the id, which lets the lookup by the first id find the renamed
			// attachment.
			StoredAttachment renamed = table.getSelectedAttachment().withName("Company logo");
			attachments.putAttachment(renamed);
			table.replaceSelectedAttachment(renamed);
			assertEquals("Company logo", attachments.findById(logo.id()).orElseThrow().name());
			// The collection and the table are updated separately, just as they were for add and
			// rename.
			attachments.removeById(renamed.id());
			table.removeSelectedAttachment();
			assertTrue(attachments.isEmpty() && table.getRowCount() == 0);
			// The three marks come from the add, the rename and the remove.
			assertEquals(3, s.dirtyMarks(), "add, rename and remove each mark the settings dirty");
		}
	}

	@Test
	void signatureMarkersAreAddedEditedRemovedAndRestored() throws Exception {
		// The panel is given no context, so the fixture's UI environment and message handler are
		// put into the program-wide Context. The finally block removes them so later tests do not
		// inherit them.
		IContext program = Context.getInstance();
		try (Screens s = new Screens(dir)) {
			program.put(IUIEnvContext.class, s.context.get(IUIEnvContext.class));
			program.put(IUIMessageHandler.class, s.context.get(IUIMessageHandler.class));
			// The defaults are kept to compare against after Remove and Restore.
			List<String> defaults = SignatureSettings.createHtmlDefaults();
			ISignatureSettings markers = s.settings.getSignatureSettings();
			SignaturePositionPanel panel = new SignaturePositionPanel(s.server, markers);
			// The HTML table is the one whose items are the settings' HTML marker list.
			SignaturePositionTable html = find(panel, SignaturePositionTable.class, t -> t.getItems().equals(markers.getHtmlItems()));
			// The nearest JPanel around the table holds its Add, Edit, Remove and Restore buttons.
			Container buttons = (Container) SwingUtilities.getAncestorOfClass(JPanel.class, html);

			// The answer is registered before the click because the input dialog is modal and the
			// click does not return until it closes.
			type("<!-- sig -->");
			SwingUtilities.invokeAndWait(() -> button(buttons, JButton.class, "Add...").doClick());
			type("<!-- signature -->");
			SwingUtilities.invokeAndWait(() -> {
				// The last row is the marker just added, so editing replaces it.
				html.setRowSelectionInterval(html.getRowCount() - 1, html.getRowCount() - 1);
				button(buttons, JButton.class, "Edit...").doClick();
			});
			assertEquals("<!-- signature -->", markers.getHtmlItems().getLast());
			yes();
			SwingUtilities.invokeAndWait(() -> {
				html.setRowSelectionInterval(0, 0);
				button(buttons, JButton.class, "Remove").doClick();
			});
			// After the added and edited marker, removing row 0 leaves the defaults without their
			// first entry, followed by the edited marker.
			assertEquals(defaults.subList(1, defaults.size()), markers.getHtmlItems().subList(0, defaults.size() - 1));
			yes();
			SwingUtilities.invokeAndWait(() -> button(buttons, JButton.class, "Restore").doClick());

			// Restore brings back exactly the defaults, dropping the added marker.
			assertEquals(defaults, markers.getHtmlItems());
			assertEquals(4, s.dirtyMarks(), "add, edit, remove and restore each mark the settings dirty");
		} finally {
			((ContextAdapter) program).remove(IUIEnvContext.class);
			((ContextAdapter) program).remove(IUIMessageHandler.class);
		}
	}

	/** Answers the next one-line input dialog with the text. */
	private static void type(String text) {
		// The dialog is matched by type, and its text field is filled before OK is clicked.
		whenShown(window -> window instanceof DlgSingleLineTextInput, dlg -> {
			find(dlg, JTextField.class, field -> true).setText(text);
			button(dlg, JButton.class, "OK").doClick();
		});
	}

	/** Answers the next confirmation with Yes. */
	private static void yes() {
		// Any window holding a JOptionPane counts, and setting YES_OPTION as the pane's value
		// answers it as its Yes button would.
		whenShown(window -> find(window, JOptionPane.class, pane -> true) != null,
				dlg -> find(dlg, JOptionPane.class, pane -> true).setValue(JOptionPane.YES_OPTION));
	}
}
