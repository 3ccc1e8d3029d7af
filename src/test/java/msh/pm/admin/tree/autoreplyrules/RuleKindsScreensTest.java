package msh.pm.admin.tree.autoreplyrules;

import static msh.app.lib.ui.Screens.button;
import static msh.app.lib.ui.Screens.field;
import static msh.app.lib.ui.Screens.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import msh.app.lib.AutoreplySenderIsFromType;
import msh.app.lib.DisclaimerPositionType;
import msh.app.lib.EncodingConvertType;
import msh.app.lib.TemplatePositionType;
import msh.app.lib.action.desc.AddDisclaimerActionDesc;
import msh.app.lib.action.desc.AutoreplyMessageActionDesc;
import msh.app.lib.autoresponderrules.IAutoresponderRule;
import msh.app.lib.req.desc.TemplateReqDesc;
import msh.app.lib.settings.disclaimerrules.DisclaimerRule;
import msh.app.lib.settings.signaturerules.SignatureRule;
import msh.app.lib.templates.AutoreplySubjectUseType;
import msh.app.lib.templates.Template;
import msh.app.lib.ui.Screens;
import msh.app.lib.ui.wizard.WizardPageSignaturePosition;
import msh.app.lib.ui.wizard.WizardPageTemplate;
import msh.lib.base.IntervalUnitType;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;
import msh.pm.admin.tree.disclaimerrules.DisclaimerRulesPanel;
import msh.pm.admin.tree.disclaimerrules.DisclaimerRulesTable;
import msh.pm.admin.tree.disclaimerrules.WizardPageDisclaimerPosition;
import msh.pm.admin.tree.disclaimerrules.WizardPageNoDuplicates;
import msh.pm.admin.tree.signaturerules.SignatureRulesPanel;
import msh.pm.admin.tree.signaturerules.SignatureRulesTable;

/**
 * Disclaimer, signature and autoresponder rules: each through its own wizard pages, written back
 * as their panels do, then listed in the server's settings with a dirty mark.
 */
class RuleKindsScreensTest {

	@TempDir
	Path dir;

	private static Template template(String id) {
		return Template.builder().id(id).name("Template " + id)
				.html(Template.TemplateBody.builder().id(id + "h").content("<p>" + id + "</p>").build())
				.text(Template.TemplateBody.builder().id(id + "t").content(id).build()).build();
	}

	@Test
	void disclaimerAndSignatureRulesTakeTheirTemplateAndPosition() throws Exception {
		try (Screens s = new Screens(dir)) {
			s.settings.getTemplateDescCollection().putTemplate(template("t1"));

			DisclaimerRulesPanel disclaimers = new DisclaimerRulesPanel(s.context, s.server);
			disclaimers.setRulesGroupCollection(s.settings.getDisclaimerRules());
			DisclaimerRule disclaimer = new DisclaimerRule("Legal");
			WizardPageTemplate template = new WizardPageTemplate(s.context, "Disclaimer", OnlineHelpUrl.DISCLAIMER_RULES_WIZARD_DISCLAIMER);
			template.setTemplate(new TemplateReqDesc("t1", EncodingConvertType.ENCODING_FROM_TEMPLATE));
			assertTrue(find(template, JLabel.class, l -> "Template t1".equals(l.getText())) != null);
			WizardPageDisclaimerPosition position = new WizardPageDisclaimerPosition(s.context, OnlineHelpUrl.DISCLAIMER_RULES_WIZARD_POSITION);
			position.setSettings(disclaimer.getActions());
			button(position, JRadioButton.class, "Insert disclaimer at the top of the message").doClick();
			WizardPageNoDuplicates duplicates = new WizardPageNoDuplicates(s.context, OnlineHelpUrl.DISCLAIMER_RULES_WIZARD_DUPLICATES);
			duplicates.setSettings(disclaimer.getDisclaimerNoDuplicates());
			find(duplicates, JCheckBox.class, c -> true).doClick();
			disclaimer.setTemplate(template.getTemplate(), position.getSettings());
			disclaimer.setDisclaimerNoDuplicates(duplicates.getSettings());
			s.commands.clear();
			find(disclaimers, DisclaimerRulesTable.class, t -> true).getTableModel().addItem(disclaimer);

			assertEquals(1, s.dirtyMarks());
			AddDisclaimerActionDesc added = (AddDisclaimerActionDesc) ((DisclaimerRule) s.settings.getDisclaimerRules()
					.getActions().getFirst()).getActions().getFirst();
			assertEquals("t1", added.getTemplateId());
			assertEquals(DisclaimerPositionType.TOP, added.getPositionType());
			assertFalse(disclaimer.getDisclaimerNoDuplicates().isEnabled());

			SignatureRulesPanel signatures = new SignatureRulesPanel(s.context, s.server);
			signatures.setRulesGroupCollection(s.settings.getSignatureRules());
			SignatureRule signature = new SignatureRule("Sales");
			WizardPageSignaturePosition where = new WizardPageSignaturePosition(s.context, OnlineHelpUrl.SIGNATURE_RULES_WIZARD_POSITIONING);
			where.setActions(signature.getActions());
			find(where, JRadioButton.class, r -> !r.isSelected() && r.getText().toLowerCase().contains("fixed")).doClick();
			field(where, 0).setText(" ");
			assertFalse(where.beforeApply(), "a fixed position needs its marker");
			field(where, 0).setText("-- ");
			assertTrue(where.beforeApply());
			signature.setTemplate(template.getTemplate(), where.getPosition());
			find(signatures, SignatureRulesTable.class, t -> true).getTableModel().addItem(signature);
			assertEquals(1, s.dirtyMarks());
			assertEquals(TemplatePositionType.FIXED, where.getPosition().getType());
			assertEquals("t1", ((SignatureRule) s.settings.getSignatureRules().getActions().getFirst()).getTemplate().getTemplateId());
		}
	}

	@Test
	void anAutoresponderRuleTakesItsReplyAndLoopProtection() throws Exception {
		try (Screens s = new Screens(dir)) {
			s.settings.getTemplateDescCollection().putTemplate(template("away"));
			AutoresponderRulesPanel panel = new AutoresponderRulesPanel(s.context, s.server, s.settings.getAutoresponderRules());
			var rule = panel.createDefault();
			AutoreplyMessageActionDesc given = rule.getAutoreplyMessageAction();

			WizardPageAutoreplyMessage reply = new WizardPageAutoreplyMessage(s.context, OnlineHelpUrl.AUTORESPONDER_RULES_WIZARD_AUTOREPLY);
			reply.setAction(given);
			assertFalse(reply.beforeApply(), "a reply needs its template");
			given.setTemplateId("away");
			reply.setAction(given);
			button(reply, JRadioButton.class, "Prepend to the original subject:").doClick();
			field(reply, 0).setText("Away: ");
			button(reply, JRadioButton.class, "Reply from this address:").doClick();
			assertFalse(reply.beforeApply(), "a fixed sender needs its address");
			field(reply, 2).setText("office@corp.com");
			assertTrue(reply.beforeApply());
			WizardPageLoopProtection loop = new WizardPageLoopProtection(OnlineHelpUrl.AUTORESPONDER_RULES_WIZARD_PROTECTION);
			loop.setProtection(given.getProtection());
			find(loop, javax.swing.JComboBox.class, c -> true).setSelectedItem(IntervalUnitType.WEEK);

			AutoreplyMessageActionDesc result = reply.getAction();
			result.setProtection(loop.getProtection());
			rule.setAutoreplyMessageAction(result);
			s.commands.clear();
			find(panel, AutoresponderRulesTable.class, t -> true).getTableModel().addItem(rule);

			assertEquals(1, s.dirtyMarks());
			IAutoresponderRule listed = (IAutoresponderRule) s.settings.getAutoresponderRules().getActions().getFirst();
			AutoreplyMessageActionDesc saved = listed.getAutoreplyMessageAction();
			assertEquals(List.of("away", "Away: ", "office@corp.com"),
					List.of(saved.getTemplateId(), saved.getSubjectPrepend(), saved.getAutoreplySenderFromEmailAddress()));
			assertEquals(AutoreplySubjectUseType.USE_ORIGINAL_WITH_PREPEND, saved.getSubjectUseType());
			assertEquals(AutoreplySenderIsFromType.SENDER_IS_FIXED, saved.getAutoreplySenderIsFrom());
			assertEquals(IntervalUnitType.WEEK, saved.getProtection().getPer());
			assertEquals(List.of("Auto-Submitted", "X-Auto-Response-Suppress"),
					saved.getHeaders().stream().map(h -> h.getName()).toList());
			assertTrue(given.getAutoreplySenderFromEmailAddress() == null, "the page edits a copy until OK");
			assertTrue(new AutoresponderRulesNode(s.context, s.server, s.settings.getAutoresponderRules()).toString().contains("1"));
		}
	}
}
