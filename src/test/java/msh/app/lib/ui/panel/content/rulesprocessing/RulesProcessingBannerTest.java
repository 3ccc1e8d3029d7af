/*
 * Builds a rules-processing node and the disclaimer and signature rules panels over one Screens
 * context. It clicks the disclaimer checkbox and checks the banners, the stored setting, the dirty
 * count and the repaint callback. It then shows that a disposed panel no longer reacts to the
 * setting.
 */
package msh.app.lib.ui.panel.content.rulesprocessing;

import static msh.app.lib.ui.Screens.button;
import static msh.app.lib.ui.Screens.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.nio.file.Path;

import javax.swing.JCheckBox;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import msh.app.lib.settings.RuleType;
import msh.app.lib.ui.Screens;
import msh.pm.admin.tree.disclaimerrules.DisclaimerRulesPanel;
import msh.pm.admin.tree.signaturerules.SignatureRulesPanel;

/**
 * Switching a kind of rules off in the rules processing node shows the banner on that kind's panel
 * only, and marks the settings dirty.
 */
class RulesProcessingBannerTest {

	@TempDir
	Path dir;

	@Test
	void switchingDisclaimerRulesOffShowsTheBannerOnTheirPanel() throws Exception {
		try (Screens s = new Screens(dir)) {
			// A one-element array lets the lambda count calls, since a local captured by a lambda
			// must be effectively final.
			int[] repaints = new int[1];
			RulesProcessingNode node = new RulesProcessingNode(s.context, s.server, s.settings.getRulesProcessingConfig(),
					s.settings.getAccessControl(), () -> repaints[0]++);
			DisclaimerRulesPanel disclaimers = new DisclaimerRulesPanel(s.context, s.server);
			SignatureRulesPanel signatures = new SignatureRulesPanel(s.context, s.server);
			// b -> true takes the first banner found in depth-first order.
			RulesProcessingBanner disclaimerBanner = find(disclaimers, RulesProcessingBanner.class, b -> true);
			assertFalse(disclaimerBanner.isVisible());

			button((Container) node.getContentPanel(), JCheckBox.class, "Process disclaimer rules").doClick();

			assertTrue(disclaimerBanner.isVisible());
			assertFalse(find(signatures, RulesProcessingBanner.class, b -> true).isVisible());
			assertFalse(node.getSettings().isEnabled(RuleType.DISCLAIMER));
			// dirtyMarks both counts and clears, and the single click must have produced exactly
			// one CmdDirty for s.server.
			assertEquals(1, s.dirtyMarks());
			assertEquals(1, repaints[0]);

			disclaimers.dispose();
			// This second click turns disclaimer rules back on. The disposed panel's banner keeps
			// the visible state it had after the first click.
			button((Container) node.getContentPanel(), JCheckBox.class, "Process disclaimer rules").doClick();
			assertTrue(disclaimerBanner.isVisible(), "a disposed panel no longer follows the setting");
			signatures.dispose();
		}
	}
}
