package msh.pm.admin.tree.policyrules;

import static msh.app.lib.ui.Screens.button;
import static msh.app.lib.ui.Screens.field;
import static msh.app.lib.ui.Screens.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import msh.app.lib.AnyOrAllType;
import msh.app.lib.Rule;
import msh.app.lib.action.desc.NextActionDesc;
import msh.app.lib.action.desc.RecipientAddActionDesc;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.req.desc.MessageSizeReqDesc;
import msh.app.lib.req.desc.SchedulerReqDesc;
import msh.app.lib.req.desc.TimeRangeReqDesc;
import msh.app.lib.settings.policyrules.PolicyRulesGroup;
import msh.app.lib.ui.Screens;
import msh.app.lib.ui.commands.CmdRefresh;
import msh.app.lib.ui.wizard.OnlineHelpUrlsConditionsPack;
import msh.app.lib.ui.wizard.WizardPageActions;
import msh.app.lib.ui.wizard.WizardPageActionsFactory;
import msh.app.lib.ui.wizard.WizardPageActionsTableModel;
import msh.app.lib.ui.wizard.WizardPageName;
import msh.app.lib.ui.wizard.WizardPageNext;
import msh.app.lib.ui.wizard.WizardPageReq;
import msh.app.lib.ui.wizard.WizardPageReqFactory;
import msh.app.lib.ui.wizard.WizardPageReqTableModel;
import msh.app.lib.ui.wizard.scheduler.WizardPageScheduler;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;

/**
 * Policy groups and the rules in a group: the list jobs through the tables' models and buttons,
 * a new rule through the wizard pages the rules panel fills, and the dirty marks they send.
 */
class PolicyRulesScreensTest {

	@TempDir
	Path dir;

	@Test
	void groupsAreAddedRenamedClonedDisabledMovedAndRemoved() throws Exception {
		try (Screens s = new Screens(dir)) {
			PolicyGroupsTableModel groups = new PolicyGroupsTableModel();
			groups.setRulesGroupCollection(s.settings.getPolicyRules());
			groups.addItem(new PolicyRulesGroup("Inbound"));
			groups.addItem(new PolicyRulesGroup("Outbound"));
			PolicyRulesGroup renamed = groups.getItem(0);
			renamed.setActionName("In");
			groups.setItem(0, renamed);
			PolicyRulesGroup clone = groups.getItem(0).clone();
			clone.setActionName("Clone of In");
			groups.addItem(clone);
			groups.setValueAt(false, 1, 0);
			PolicyRulesGroup moved = groups.getItem(2);
			groups.removeItem(2);
			groups.addItem(1, moved);
			groups.removeItem(0);

			List<IActionDesc> left = s.settings.getPolicyRules().getActions().stream().toList();
			assertEquals(List.of("Clone of In", "Outbound"), left.stream().map(IActionDesc::getActionName).toList());
			assertEquals(List.of(true, false), left.stream().map(IActionDesc::isActive).toList());
			assertFalse(clone.getId().equals(renamed.getId()), "a clone is a group of its own");
		}
	}

	@Test
	void aRuleAddedThroughTheWizardPagesIsListedMovedAndMarksTheSettingsDirty() throws Exception {
		try (Screens s = new Screens(dir)) {
			PolicyRulesGroup group = new PolicyRulesGroup("Inbound");
			group.getActions().add(new Rule("First"));
			PolicyRulesPanel panel = new PolicyRulesPanel(s.context, s.server);
			panel.setRulesGroupCollection(group);
			PolicyRulesTableModel rules = find(panel, PolicyRulesTable.class, t -> true).getTableModel();

			// the pages of "Add Rule...", filled as the panel fills them and as the user edits them
			Rule rule = new Rule("Sample Rule Name");
			Rule edited = rule.clone();
			WizardPageActions actions = new WizardPageActions(s.context, "Actions");
			actions.setCollection(edited.getActions());
			var addRecipient = WizardPageActionsFactory.getPanel(s.context, new RecipientAddActionDesc());
			field((java.awt.Container) addRecipient, 0).setText("boss@corp.com");
			((WizardPageActionsTableModel) find(actions, JTable.class, t -> true).getModel()).addItem(addRecipient.getDesc());

			WizardPageReq conditions = new WizardPageReq(s.context, "Conditions", "Execute actions when", "condition",
					new OnlineHelpUrlsConditionsPack());
			conditions.setReqCollection(edited.getConditions());
			var size = WizardPageReqFactory.getPanel(s.context, new MessageSizeReqDesc(), new OnlineHelpUrlsConditionsPack());
			((WizardPageReqTableModel) find(conditions, JTable.class, t -> true).getModel()).addItem(size.getDesc());
			((WizardPageReqTableModel) find(conditions, JTable.class, t -> true).getModel()).addItem(new MessageSizeReqDesc());
			JComboBox<?> allOrAny = find(conditions, JComboBox.class, c -> true);
			allOrAny.setSelectedIndex(1);

			WizardPageScheduler scheduler = new WizardPageScheduler(s.context, OnlineHelpUrl.POLICY_RULES_WIZARD_SCHEDULER);
			scheduler.setScheduler(new SchedulerReqDesc(false, List.of(TimeRangeReqDesc.builder().build()), "Asia/Kolkata"));
			WizardPageNext next = new WizardPageNext(s.context, OnlineHelpUrl.POLICY_RULES_WIZARD_NEXT);
			next.setNextRule(edited.getNextAction());
			button(next, javax.swing.JRadioButton.class, "stop processing more rules").doClick();
			WizardPageName name = new WizardPageName(s.context, OnlineHelpUrl.POLICY_RULES_WIZARD_NAME);
			name.setRuleName(" ");
			assertFalse(name.beforeApply());
			assertEquals(List.of("Rule name cannot be empty."), s.shown);
			name.setRuleName("Copy to the boss");
			assertTrue(name.beforeApply() && scheduler.beforeApply() && conditions.beforeApply());

			// what the wizard writes back on OK
			rule.setActions(actions.getCollection());
			rule.setConditions(conditions.getRequirementsCollection());
			rule.setNextAction(next.getNextRule());
			rule.setActionName(name.getRuleName());
			rule.setActive(name.isRuleActive());
			rule.setScheduler(scheduler.getScheduler());
			s.commands.clear();
			rules.addItem(rule);

			assertTrue(s.commands.stream().anyMatch(CmdRefresh.class::isInstance));
			assertEquals(1, s.dirtyMarks());
			assertEquals("Add Recipient", ((RecipientAddActionDesc) rule.getActions().getFirst()).getDisplayName());
			assertEquals("boss@corp.com", ((RecipientAddActionDesc) rule.getActions().getFirst()).getEmailAddress());
			assertEquals(AnyOrAllType.ANY, rule.getConditions().getConditionState());
			assertEquals(2, rule.getConditions().size());
			assertEquals("Asia/Kolkata", rule.getScheduler().timeZone());
			assertEquals("(+05:30) Asia/Kolkata", find(scheduler, JLabel.class, l -> l.getText().contains("Kolkata")).getText());
			NextActionDesc goOn = rule.getNextAction();
			assertTrue(!goOn.isIfApplied() && goOn.isIfNotApplied());

			// Move Up on the selected new rule, then disable it
			find(panel, PolicyRulesTable.class, t -> true).changeSelection(1, 0, false, false);
			s.commands.clear();
			button(panel, JButton.class, "Move Up").doClick();
			assertEquals(List.of("Copy to the boss", "First"), group.getActions().stream().map(IActionDesc::getActionName).toList());
			assertTrue(s.commands.stream().anyMatch(CmdRefresh.class::isInstance));
			rules.setValueAt(false, 0, 0);
			assertFalse(rule.isActive());
			assertEquals(3, s.dirtyMarks(), "moving removes and adds the rule, disabling updates it");
		}
	}
}
