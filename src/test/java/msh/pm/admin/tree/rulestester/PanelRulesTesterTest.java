/*
 * Runs the rules tester panel against the Screens fixture's live settings. A template and an
 * autoresponder rule are added after the panel is built, a message is composed in
 * DlgRulesTesterCompose and passed to runTest, and the listed results are checked for both the
 * processed message and the autoreply it caused. A reply is then built from the autoreply, and a
 * second panel over the same settings must list the same results in the same order.
 */
package msh.pm.admin.tree.rulestester;

import static msh.app.lib.ui.Screens.button;
import static msh.app.lib.ui.Screens.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import msh.app.lib.license.LicenseType;
import msh.app.lib.req.desc.AllMessagesReqDesc;
import msh.app.lib.rulestester.TestMessage;
import msh.app.lib.settings.autoresponderrules.AutoresponderRule;
import msh.app.lib.templates.Template;
import msh.app.lib.ui.Screens;
import msh.app.license.lib.License;
import msh.app.license.lib.LicenseValid;
import msh.pm.admin.tree.rulestester.service.TestMessageBody;

/**
 * The rules tester: a composed message runs through the server's current settings, the autoreply
 * it triggers is listed, and the list is there again after reopening.
 */
class PanelRulesTesterTest {

	@TempDir
	Path dir;

	/**
	 * Builds a full licence whose validity follows the argument, with a reason text only when it
	 * is invalid; this test uses only valid ones.
	 */
	private static License license(boolean valid) {
		License license = new License();
		license.setLicenseType(LicenseType.FULL);
		license.setLicenseValid(new LicenseValid(valid, valid ? "" : "expired"));
		return license;
	}

	/**
	 * Reads the results from the first RulesTesterTable in the panel.
	 */
	private static List<TestMessage> listed(PanelRulesTester panel) {
		return find(panel, RulesTesterTable.class, t -> true).getTestMessages();
	}

	@Test
	void aComposedMessageIsProcessedItsAutoreplyListedAndTheHistoryKept() throws Exception {
		try (Screens s = new Screens(dir)) {
			// The panel exists before the rule and template, so a passing run shows that runTest
			// reads the settings as they are when it runs.
			PanelRulesTester panel = new PanelRulesTester(s.context, s.settings, license(true), s.server);
			// a rule added after the tester opened, and not saved, is tested
			s.settings.getTemplateDescCollection().putTemplate(Template.builder().id("away").name("Away")
					.html(new Template.TemplateBody("h", "<p>Out of office</p>"))
					.text(new Template.TemplateBody("t", "Out of office")).build());
			// With an all-messages condition the rule fires on any message, replying with the
			// "away" template.
			AutoresponderRule away = new AutoresponderRule("away");
			away.getConditions().add(new AllMessagesReqDesc());
			away.getAutoreplyMessageAction().setTemplateId("away");
			s.settings.getAutoresponderRules().getActions().add(away);

			DlgRulesTesterCompose compose = new DlgRulesTesterCompose(s.context);
			JButton run = button(compose, JButton.class, "Run Test");
			// Run Test stays disabled until both a sender and a recipient are set.
			assertFalse(run.isEnabled(), "a test message needs a sender and a recipient");
			compose.setMessage("joe@out.com", "ann@corp.com", "", "Hello", TestMessageBody.text("Hi Ann"));
			assertTrue(run.isEnabled());
			panel.runTest(compose.getMessage());
			compose.dispose();

			List<TestMessage> results = listed(panel);
			// Two results are expected: the processed message and the autoreply it triggered.
			assertEquals(2, results.size());
			// The autoreply is told apart by its "N/A" status, and the other result is the
			// processed message.
			TestMessage autoreply = results.stream().filter(m -> "N/A".equals(m.status())).findFirst().orElseThrow();
			TestMessage processed = results.stream().filter(m -> !"N/A".equals(m.status())).findFirst().orElseThrow();
			// The autoreply goes from the original recipient back to the original sender.
			assertEquals("ann@corp.com", autoreply.from());
			assertEquals("joe@out.com", autoreply.to());
			assertTrue(autoreply.text().contains("Out of office"));
			assertEquals("Hello", processed.subject());
			// The trace is passed as the failure message, so a failing run shows what the trace
			// held.
			assertTrue(processed.finalTrace().contains("away"), processed.finalTrace());

			// replying to the autoreply goes from joe back to ann
			DlgRulesTesterCompose reply = new DlgRulesTesterCompose(s.context);
			// fillReply fills a fresh compose dialog from a listed result.
			PanelRulesTester.fillReply(reply, autoreply);
			var answer = reply.getMessage();
			reply.dispose();
			assertEquals("Re: " + autoreply.subject(), answer.getSubject());
			assertEquals("joe@out.com", answer.getSender().getAddress());

			PanelRulesTester reopened = new PanelRulesTester(s.context, s.settings, license(true), s.server);
			assertEquals(results.stream().map(TestMessage::subject).toList(), listed(reopened).stream().map(TestMessage::subject).toList());
			// The same index is used because the reopened list keeps the original order.
			assertEquals(processed.finalTrace(), listed(reopened).get(results.indexOf(processed)).finalTrace());
		}
	}
}
