/*
 * Asks the wizard factories for a panel for every action and condition the Add menus offer and
 * checks that each panel hands back a descriptor of the same class. It then round-trips
 * descriptors holding values through their panels, comparing display strings and, for a new
 * message, single fields. It also checks that a time range with cleared dates falls back to today.
 * The second test drives the OK-button flag each panel reports, before and after one change to its
 * controls.
 */
package msh.app.lib.ui.wizard;

import static msh.app.lib.ui.Screens.field;
import static msh.app.lib.ui.Screens.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JCheckBox;
import javax.swing.JTextArea;

import com.toedter.calendar.JDateChooser;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import msh.app.lib.AnyOrAllType;
import msh.app.lib.ComparisonType;
import msh.app.lib.MilterHandlerStatus;
import msh.app.lib.MimeHeader;
import msh.app.lib.MimeHeaderCollection;
import msh.app.lib.ParticipantType;
import msh.app.lib.SizeUnit;
import msh.app.lib.action.desc.*;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.attachments.StoredAttachment;
import msh.app.lib.external.ScriptMatchOn;
import msh.app.lib.req.desc.*;
import msh.app.lib.req.iface.IDescDisplayable;
import msh.app.lib.req.iface.IReqDesc;
import msh.app.lib.ui.IDescPanel;
import msh.app.lib.ui.Screens;
import msh.app.lib.ui.panel.action.PanelActionNewMessage;
import msh.app.lib.ui.panel.action.PanelActionRecipientAdd;
import msh.app.lib.ui.panel.action.PanelActionRecipientRemove;
import msh.app.lib.ui.panel.action.PanelActionRunExec;
import msh.app.lib.ui.panel.req.PanelReqAttachArchiveContent;
import msh.app.lib.ui.panel.req.PanelReqExternalScript;
import msh.app.lib.ui.panel.req.PanelReqTimeRangeEx;
import msh.lib.base.SearchPatternType;

/**
 * Every entry of the rule wizards' Add menus opens the panel of its own descriptor, and each panel
 * gives back the descriptor it edits; OK stays off while a panel's own check fails.
 */
class DescPanelsTest {

	@TempDir
	Path dir;

	/** The policy wizard's actions menu. */
	static final List<IActionDesc> ACTIONS = List.of(new BlockMessageActionDesc(MilterHandlerStatus.DISCARD),
			new SubjectModifyActionDesc(), new SubjectRewriteActionDesc(), new RecipientAddActionDesc(),
			RecipientRemoveActionDesc.builder().build(), new MoveAllRecipientsToBccActionDesc(), new AttachAddActionDesc(),
			new AttachRemoveNameActionDesc(), new AttachRemoveTypeActionDesc(),
			new AttachRemoveSizeActionDesc(100L, SizeUnit.KB, ComparisonType.GT),
			new AttachCompressActionDesc(100L, SizeUnit.KB, "*.zip;*.tar.gz;*.bz2", ""), new AttachSaveActionDesc(),
			new AttachStripActionDesc(), new HeaderAddActionDesc(), new HeaderReplaceActionDesc(), new HeaderRemoveActionDesc(),
			new ForwardMessageActionDesc(), new NewMessageActionDesc(), new RunExecActionDesc());

	/** The conditions and exceptions menus of the policy, disclaimer, signature and autoresponder wizards. */
	static final List<IReqDesc> CONDITIONS = List.of(new AllMessagesReqDesc(), new MessageDirectionReqDesc(),
			new MessageTypeReqDesc(), new MessageSenderReqDesc(), new MessageRecipientReqDesc(),
			new MessageRecipientsCountReqDesc(), new MessageHeaderReqDesc(), new MessageSizeReqDesc(),
			new MessageKeywordSearchingReqDesc(), new MessageCountBasedOnSenderReqDesc(),
			new MessageCountBasedOnRecipientReqDesc(), new AttachNameReqDesc(), new AttachTypeReqDesc(),
			new AttachSizeReqDesc(AnyOrAllType.ANY, 100L, SizeUnit.KB, ComparisonType.GE), new AttachCountReqDesc(),
			new AttachArchiveContentReqDesc(), new AttachEncryptedReqDesc(), new ExternalScriptReqDesc());

	@Test
	void everyMenuEntryOpensThePanelOfItsDescriptorWhichGivesItBack() throws Exception {
		try (Screens s = new Screens(dir)) {
			// While the panels are built, the attachment collection they reach through the context
			// holds this one entry.
			s.settings.getAttachmentDescCollection().putAttachment(StoredAttachment.create("logo", "logo.png", "image/png", new byte[1]));
			for (IActionDesc desc : ACTIONS) {
				// The failure message is the action's name, so a failing assertion names the menu
				// entry.
				IDescPanel<IActionDesc> panel = WizardPageActionsFactory.getPanel(s.context, (IActionDesc) desc.clone());
				assertEquals(desc.getClass(), panel.getDesc().getClass(), desc.getActionName());
			}
			for (IReqDesc desc : CONDITIONS) {
				if (!((IDescDisplayable) desc).isEditable()) {
					continue; // added without a panel
				}
				IDescPanel<IReqDesc> panel = WizardPageReqFactory.getPanel(s.context, (IReqDesc) desc.clone(),
						new OnlineHelpUrlsConditionsPack());
				assertEquals(desc.getClass(), panel.getDesc().getClass(), ((IDescDisplayable) desc).getDisplayName());
			}

			// the new panels keep every value they are given
			List<IDescDisplayable> filled = List.of(new RecipientAddActionDesc("boss@corp.com", ParticipantType.BCC),
					RecipientRemoveActionDesc.builder().emailAddress("*@spam.example").matchUsing(SearchPatternType.WILDCARDS)
							.removeFrom(List.of(ParticipantType.CC)).build(),
					new RunExecActionDesc("/usr/bin/notify", "{message:subject}", false),
					new AttachArchiveContentReqDesc("*.exe", SearchPatternType.WILDCARDS), script());
			// Each descriptor carries values other than its defaults. Comparing
			// getDisplayValue(null) before and after the panel checks every value the display
			// string includes. NewMessageActionDesc is checked field by field below instead.
			for (IDescDisplayable desc : filled) {
				Object back = desc instanceof IActionDesc action
						? WizardPageActionsFactory.getPanel(s.context, action).getDesc()
						: WizardPageReqFactory.getPanel(s.context, (IReqDesc) desc, new OnlineHelpUrlsConditionsPack()).getDesc();
				assertEquals(desc.getDisplayValue(null), ((IDescDisplayable) back).getDisplayValue(null));
			}
			NewMessageActionDesc message = new NewMessageActionDesc();
			message.setTo("a@corp.com");
			message.setCc("b@corp.com");
			message.setTemplateId("t1");
			message.setHeaders(new MimeHeaderCollection(List.of(MimeHeader.of("X-A", "1"))));
			NewMessageActionDesc back = (NewMessageActionDesc) new PanelActionNewMessage(s.context, message).getDesc();
			// Recipients, template id and the first header's name must all survive the panel.
			assertEquals(List.of("a@corp.com", "b@corp.com", "t1", "X-A"),
					List.of(back.getTo(), back.getCc(), back.getTemplateId(), back.getHeaders().getFirst().getName()));

			// a time range whose dates were cleared gives today's dates
			PanelReqTimeRangeEx range = new PanelReqTimeRangeEx(s.context, TimeRangeReqDesc.builder().timeRangeEnabled(true).build(), null);
			// The predicate clears each date chooser and answers false, so every JDateChooser in
			// the panel is visited and none is returned.
			find(range, JDateChooser.class, chooser -> {
				chooser.setDate(null);
				return false;
			});
			TimeRangeReqDesc dates = (TimeRangeReqDesc) range.getDesc();
			assertEquals(List.of(LocalDate.now(), LocalDate.now()), List.of(dates.getDateFrom(), dates.getDateTo()));
		}
	}

	private static ExternalScriptReqDesc script() {
		ExternalScriptReqDesc script = new ExternalScriptReqDesc();
		script.setScriptPath("/opt/check.sh");
		script.setMatchOn(ScriptMatchOn.OUTPUT);
		script.setOutputPattern("spam*");
		script.setOutputPatternType(SearchPatternType.WILDCARDS);
		return script;
	}

	@Test
	void okStaysOffUntilTheRequiredValueIsThere() throws Exception {
		try (Screens s = new Screens(dir)) {
			// Index 0 is the first JTextField in depth-first order.
			ok(new PanelActionRecipientAdd(s.context, new RecipientAddActionDesc()), p -> field(p, 0).setText("a@corp.com"));
			ok(new PanelActionRunExec(s.context, new RunExecActionDesc()), p -> field(p, 0).setText("/bin/true"));
			// With an address but no kinds of recipient to remove from, OK stays off until the Cc
			// box is ticked.
			ok(new PanelActionRecipientRemove(s.context,
					RecipientRemoveActionDesc.builder().emailAddress("a@corp.com").removeFrom(List.of()).build()),
					p -> find(p, JCheckBox.class, box -> box.getText().equals("Cc")).doClick());
			// The panel refuses the two codes "1,2" with the GT comparison and accepts the single
			// code "1" typed into the fifth text field, index 4.
			ExternalScriptReqDesc badCodes = new ExternalScriptReqDesc();
			badCodes.setScriptPath("/opt/check.sh");
			badCodes.setExitComparison(ComparisonType.GT);
			badCodes.setExitCodes("1,2");
			ok(new PanelReqExternalScript(s.context, badCodes, null), p -> field(p, 4).setText("1"));
			ok(new PanelReqAttachArchiveContent(s.context, new AttachArchiveContentReqDesc(), null),
					p -> find(p, JTextArea.class, a -> true).setText("*.exe"));
			NewMessageActionDesc noTemplate = new NewMessageActionDesc();
			noTemplate.setTo("a@corp.com");
			// Only the refusal is checked here: a recipient without a template keeps OK off.
			assertFalse(ok(new PanelActionNewMessage(s.context, noTemplate)));
		}
	}

	/**
	 * Asserts OK is off, applies the change to the panel as a Container, then asserts OK is on.
	 * The window title names the panel in either failure. The cast requires every panel passed
	 * here to be a Swing container.
	 */
	private static <P extends IDescPanel<?>> void ok(P panel, Consumer<Container> fix) {
		assertFalse(ok(panel), panel.getWindowTitle() + " must wait");
		fix.accept((Container) panel);
		assertTrue(ok(panel), panel.getWindowTitle());
	}

	/**
	 * Returns enableButtonOK from the last update event received during updateControlsState, or
	 * false if none is fired.
	 */
	private static boolean ok(IDescPanel<?> panel) {
		boolean[] ok = new boolean[1];
		panel.addUpdateControlsListener(event -> ok[0] = event.enableButtonOK);
		panel.updateControlsState();
		return ok[0];
	}
}
