package msh.pm.admin.tree.templates;

import static msh.app.lib.ui.Screens.button;
import static msh.app.lib.ui.Screens.field;
import static msh.app.lib.ui.Screens.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JEditorPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import msh.app.lib.attachments.StoredAttachment;
import msh.app.lib.settings.signaturerules.SignatureSettings;
import msh.app.lib.templates.Template;
import msh.app.lib.ui.Screens;
import msh.app.lib.ui.template.DlgTemplateCompose;
import msh.app.lib.ui.template.PanelTemplatesPreviewWithUsers;
import msh.app.lib.ui.template.TemplateViewDto;
import msh.lib.base.AppPreferences;
import msh.pm.admin.tree.attachments.AttachmentsPanel;
import msh.pm.admin.tree.attachments.AttachmentsTable;
import msh.pm.admin.tree.signatureposition.SignaturePositionTable;

/**
 * Templates through the compose dialog and the templates table, with the preview as a directory
 * user; stored attachments and signature markers through their tables.
 */
class TemplatesScreensTest {

	@TempDir
	Path dir;

	@Test
	void templatesAreComposedClonedListedAndPreviewedAsAUser() throws Exception {
		try (Screens s = new Screens(dir)) {
			var templates = s.settings.getTemplateDescCollection();
			Template empty = Template.builder().id("t1").type(Template.TemplateType.IMPORTED)
					.html(new Template.TemplateBody("h1", "<p>Hello {user:firstname}</p>"))
					.text(new Template.TemplateBody("x1", "Hello {user:firstname}")).build();
			AppPreferences.setValue(PanelTemplatesPreviewWithUsers.TEMPLATE_PREVIEW_SELECTED_USER, "\"u1\"");

			DlgTemplateCompose add = new DlgTemplateCompose(s.context, empty, null);
			JButton ok = button(add, JButton.class, "OK");
			assertFalse(ok.isEnabled(), "a template needs a name");
			field(add, 0).setText("Welcome");
			assertTrue(ok.isEnabled());
			assertTrue(find(add, JEditorPane.class, pane -> !pane.isEditable() && pane.getText().contains("Hello Ann")) != null,
					"the preview shows the chosen user's attributes");
			Template added = add.getTemplate();
			templates.putTemplate(added);
			add.dispose();
			assertEquals(List.of("t1", "Welcome", "h1", "<p>Hello {user:firstname}</p>"),
					List.of(added.id(), added.name(), added.html().id(), added.html().content().trim()));

			TemplatesTable table = new TemplatesTable(new ArrayList<>());
			table.addTemplate(TemplateViewDto.from(added));
			DlgTemplateCompose clone = new DlgTemplateCompose(s.context, Template.cloneWithNewIdAndName(added, "Clone of Welcome"), null);
			Template cloned = clone.getTemplate();
			clone.dispose();
			templates.putTemplate(cloned);
			table.addTemplate(TemplateViewDto.from(cloned));
			assertNotEquals(added.id(), cloned.id());
			table.setRowSelectionInterval(1, 1);
			table.replaceSelectedTemplate(TemplateViewDto.from(Template.cloneWithNewIdAndName(added, "Another")));
			assertEquals("Another", table.getValueAt(0, 0), "sorted by name");
			table.setRowSelectionInterval(0, 0);
			table.removeSelectedTemplate();
			assertEquals(1, table.getRowCount());
			assertEquals("Clone of Welcome", table.getSelectedTemplate().name());
		}
	}

	@Test
	void attachmentsAreStoredRenamedAndRemovedAndSignatureMarkersRestored() throws Exception {
		try (Screens s = new Screens(dir)) {
			var attachments = s.settings.getAttachmentDescCollection();
			AttachmentsPanel panel = new AttachmentsPanel(s.context, s.server, s.settings.getPolicyRules());
			AttachmentsTable table = find(panel, AttachmentsTable.class, t -> true);
			StoredAttachment logo = StoredAttachment.create("Logo", "logo.png", "image/png", new byte[] { 1, 2 });
			attachments.putAttachment(logo);
			table.addAttachment(logo);
			StoredAttachment renamed = table.getSelectedAttachment().withName("Company logo");
			attachments.putAttachment(renamed);
			table.replaceSelectedAttachment(renamed);
			assertEquals("Company logo", attachments.findById(logo.id()).orElseThrow().name());
			attachments.removeById(renamed.id());
			table.removeSelectedAttachment();
			assertTrue(attachments.isEmpty() && table.getRowCount() == 0);
			assertEquals(3, s.dirtyMarks(), "add, rename and remove each mark the settings dirty");

			SignaturePositionTable markers = new SignaturePositionTable();
			markers.setItems(new ArrayList<>(s.settings.getSignatureSettings().getHtmlItems()));
			markers.add("<!-- signature -->");
			markers.setValueAt("<!-- sig -->", markers.getRowCount() - 1, 0);
			assertEquals("<!-- sig -->", markers.get(markers.getRowCount() - 1));
			markers.removeAt(0);
			markers.setItems(SignatureSettings.createHtmlDefaults());
			assertEquals(SignatureSettings.createHtmlDefaults(), markers.getItems());
		}
	}
}
