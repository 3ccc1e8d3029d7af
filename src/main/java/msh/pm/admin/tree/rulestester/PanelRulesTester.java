/*
 * Swing panel that runs mail messages through the rules engine with the server's settings and
 * keeps each outcome as a row in a results table. Each button leads to runTest, either directly
 * (random message) or through the compose dialog. runTest builds a fresh RulesTesterService from
 * the settings, license and directory lists in the context, then adds the outcome to the table.
 * After every change to the table, the whole list is written back to the per-server storage.
 * Selecting a row calls showSelected, which copies that result into the summary labels and the
 * detail tabs.
 */
package msh.pm.admin.tree.rulestester;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.Optional;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import msh.app.lib.AttachmentCollection;
import msh.app.lib.Message;
import msh.app.lib.MimeHeaderCollection;
import msh.app.lib.license.iface.ILicense;
import msh.app.lib.protector.ThresholdProtector;
import msh.app.lib.rulestester.RulesTesterProcessRunnerService;
import msh.app.lib.rulestester.RulesTesterService;
import msh.app.lib.rulestester.TestMessage;
import msh.app.lib.rulestester.TestThresholdStorage;
import msh.app.lib.settings.IPostfixMilterSettings;
import msh.app.lib.ui.MimeHeadersTable;
import msh.app.lib.ui.panel.PanelRows;
import msh.app.lib.userattributes.DomainAttributesList;
import msh.app.lib.userattributes.GroupAttributesList;
import msh.app.lib.userattributes.UsersAttributesList;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IServerDesc;
import msh.lib.base.iface.IUIEnvContext;
import msh.lib.ui.ContentPanelInfo;
import msh.lib.ui.ContentPanelState;
import msh.lib.ui.helper.UiHelper;
import msh.lib.ui.html.DataImageHtmlEditorKit;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;
import msh.lib.ui.panel.AbstractContentPanel;
import msh.pm.admin.tree.rulestester.service.RulesTesterAttachmentFilesService;
import msh.pm.admin.tree.rulestester.service.RulesTesterDirectoryServiceCacheQueryService;
import msh.pm.admin.tree.rulestester.service.RulesTesterSendMessageService;
import msh.pm.admin.tree.rulestester.service.TestMessageBody;
import msh.pm.admin.tree.rulestester.service.TestMessageFactory;
import msh.pm.admin.tree.rulestester.service.TestMessagesStorage;

/**
 * The rules tester: runs composed or random test messages through the server's current (unsaved)
 * rules in the admin program, and lists the results newest first with the mail the rules sent.
 * Scripts are not run and no file is read or written for attachments; the list is kept per server.
 */
public class PanelRulesTester extends AbstractContentPanel {
	private static final long serialVersionUID = 1L;

	private final IContext context;
	private final IPostfixMilterSettings settings;
	private final ILicense license;
	/**
	 * Opened once per server descriptor; it is loaded into the table in the constructor and
	 * overwritten with the table's full list after each add or remove.
	 */
	private final TestMessagesStorage storage;

	/**
	 * The table's list is what gets saved, so it must hold every result, including the mail that
	 * the rules sent.
	 */
	private final RulesTesterTable wndTable = new RulesTesterTable();
	/**
	 * Reply and Remove are fields rather than locals because showSelected enables them only while
	 * a row is selected.
	 */
	private final JButton wndButtonReply = new JButton("Reply...");
	private final JButton wndButtonRemove = new JButton("Remove");
	private final JLabel wndLabelStatus = new JLabel();
	private final JLabel wndLabelSubject = new JLabel();
	private final JLabel wndLabelFrom = new JLabel();
	private final JLabel wndLabelTo = new JLabel();
	private final JLabel wndLabelCc = new JLabel();
	private final JEditorPane wndEditorHtml = new JEditorPane();
	/**
	 * Each text tab uses a read-only area with a 12-point monospaced font, built by area().
	 */
	private final JTextArea wndTextAreaText = area();
	private final MimeHeadersTable wndTableHeaders = new MimeHeadersTable();
	private final RulesTesterAttachmentsTable wndTableAttachments = new RulesTesterAttachmentsTable();
	private final JTextArea wndTextAreaTrace = area();
	private final JTextArea wndTextAreaMimeBefore = area();
	private final JTextArea wndTextAreaMimeAfter = area();

	public PanelRulesTester(IContext context, IPostfixMilterSettings settings, ILicense license, IServerDesc serverDesc) {
		this.context = context;
		this.settings = settings;
		this.license = license;
		this.storage = TestMessagesStorage.create(context, serverDesc);

		JButton wndButtonCompose = new JButton("New Test Message...");
		JButton wndButtonRandom = new JButton("Random Message");
		JButton wndButtonRemoveAll = new JButton("Remove All");
		wndButtonCompose.addActionListener(UiHelper.catchWithUI(context, e -> compose(null)));
		// A random message is built from the directory users; users() falls back to an empty list
		// when the context has none.
		wndButtonRandom.addActionListener(UiHelper.catchWithUI(context, e -> runTest(TestMessageFactory.randomInternalMessage(users()))));
		wndButtonReply.addActionListener(UiHelper.catchWithUI(context, e -> compose(wndTable.getSelectedTestMessage())));
		wndButtonRemove.addActionListener(UiHelper.catchWithUI(context, e -> {
			// Saving the remaining list right after the removal keeps the stored list equal to
			// what the table shows.
			wndTable.removeSelectedTestMessage();
			storage.save(wndTable.getTestMessages());
		}));
		wndButtonRemoveAll.addActionListener(UiHelper.catchWithUI(context, e -> {
			// The table is cleared and saved only when the user answers Yes; No or closing the
			// dialog leaves both unchanged.
			if (JOptionPane.showConfirmDialog(this, "Remove all test messages?", getTitle(), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				wndTable.removeAllTestMessages();
				storage.save(wndTable.getTestMessages());
			}
		}));
		JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.LEFT));
		for (JButton button : new JButton[] { wndButtonCompose, wndButtonRandom, wndButtonReply, wndButtonRemove, wndButtonRemoveAll }) {
			toolbar.add(button);
		}
		JPanel left = new JPanel(new BorderLayout());
		left.add(toolbar, BorderLayout.NORTH);
		left.add(new JScrollPane(wndTable), BorderLayout.CENTER);

		wndEditorHtml.setEditable(false);
		wndEditorHtml.setContentType("text/html");
		wndEditorHtml.setEditorKit(new DataImageHtmlEditorKit());
		JPanel summary = new JPanel();
		PanelRows.layout(summary, wndLabelStatus, wndLabelSubject, wndLabelFrom, wndLabelTo, wndLabelCc);
		JTabbedPane details = new JTabbedPane();
		details.addTab("Html", new JScrollPane(wndEditorHtml));
		details.addTab("Text", new JScrollPane(wndTextAreaText));
		details.addTab("Headers", new JScrollPane(wndTableHeaders));
		details.addTab("Attachments", new JScrollPane(wndTableAttachments));
		details.addTab("Processing Log", new JScrollPane(wndTextAreaTrace));
		details.addTab("MIME Before", new JScrollPane(wndTextAreaMimeBefore));
		details.addTab("MIME After", new JScrollPane(wndTextAreaMimeAfter));
		JPanel right = new JPanel(new BorderLayout());
		right.add(summary, BorderLayout.NORTH);
		right.add(details, BorderLayout.CENTER);

		setLayout(new BorderLayout());
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, right);
		// The left side gets 35% of any extra width when the split pane is resized; the right side
		// gets the rest.
		split.setResizeWeight(0.35);
		add(split, BorderLayout.CENTER);

		// The listener is registered before the list is loaded. The explicit showSelected call
		// below sets the labels and disables Reply and Remove even if loading fires no selection
		// event.
		wndTable.getSelectionModel().addListSelectionListener(e -> showSelected());
		wndTable.setTestMessages(storage.load());
		showSelected();
		setContentPanelInfo(ContentPanelInfo.of(ContentPanelState.NORMAL));
	}

	private static JTextArea area() {
		JTextArea area = new JTextArea();
		area.setEditable(false);
		area.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		return area;
	}

	private UsersAttributesList users() {
		// context.getAs may return null, so an empty list is used instead; callers never receive
		// null.
		return Optional.ofNullable(context.getAs(UsersAttributesList.class)).orElseGet(UsersAttributesList::new);
	}

	/**
	 * Opens the compose dialog, empty (From filled with a directory user) or as a reply to the
	 * result given, and runs the message on OK.
	 */
	private void compose(TestMessage replyTo) {
		IUIEnvContext env = context.getAs(IUIEnvContext.class);
		DlgRulesTesterCompose dlg = new DlgRulesTesterCompose(context);
		// A null replyTo means a fresh message: From gets a random directory user's address, the
		// next three fields are empty and there is no body.
		if (replyTo == null) {
			dlg.setMessage(TestMessageFactory.getRandomUserEmailAddress(users()), "", "", "", null);
		} else {
			fillReply(dlg, replyTo);
		}
		// Centres on the main frame when the UI environment is in the context; otherwise the
		// dialog is placed relative to null, which Swing centres on the screen.
		dlg.setLocationRelativeTo(env == null ? null : env.getMainFrame());
		// showDialogAndResultNotOK is true when the user did not confirm, so the message runs only
		// on OK; the dialog is disposed either way.
		if (!dlg.showDialogAndResultNotOK()) {
			runTest(dlg.getMessage());
		}
		dlg.dispose();
	}

	/**
	 * Fills the compose form with a reply to a result: from its first recipient to its sender.
	 */
	static void fillReply(DlgRulesTesterCompose dlg, TestMessage original) {
		// A null subject or To becomes an empty string, so the Re: prefix and the comma search
		// below always get a string.
		String subject = Objects.toString(original.subject(), "");
		String to = Objects.toString(original.to(), "");
		dlg.setMessage(to.contains(",") ? to.substring(0, to.indexOf(',')).trim() : to, original.from(), "",
				subject.startsWith("Re: ") ? subject : "Re: " + subject, TestMessageBody.replyTo(original));
	}

	/**
	 * Runs the message through the live settings with the current directory lists; the result and
	 * the mail the rules sent are listed and stored.
	 */
	public void runTest(Message message) {
		// One instance is passed twice to the service, as the attachment saver and as the
		// attachment loader.
		RulesTesterAttachmentFilesService files = new RulesTesterAttachmentFilesService();
		// The service is rebuilt on every run, so each run sees the current settings and directory
		// lists; a missing group or domain list becomes an empty one.
		RulesTesterService service = new RulesTesterService(context, settings, license,
				new RulesTesterDirectoryServiceCacheQueryService(users(),
						Optional.ofNullable(context.getAs(GroupAttributesList.class)).orElseGet(GroupAttributesList::new),
						Optional.ofNullable(context.getAs(DomainAttributesList.class)).orElseGet(DomainAttributesList::new)),
				new ThresholdProtector(context, new TestThresholdStorage()),
				new RulesTesterSendMessageService(wndTable::addTestMessage),
				new RulesTesterProcessRunnerService(), files, files);
		wndTable.addTestMessage(service.proceed(message));
		// Saving after the result is added also stores any mail the rules sent during proceed.
		storage.save(wndTable.getTestMessages());
	}

	private void showSelected() {
		// A selected row below zero means nothing is selected; in that case no TestMessage is
		// requested and every view is cleared.
		TestMessage message = wndTable.getSelectedRow() < 0 ? null : wndTable.getSelectedTestMessage();
		wndButtonReply.setEnabled(message != null);
		wndButtonRemove.setEnabled(message != null);
		// Each field below falls back to an empty string or an empty collection when nothing is
		// selected, so no stale result stays on screen.
		Optional<TestMessage> shown = Optional.ofNullable(message);
		wndLabelStatus.setText("Status: " + shown.map(TestMessage::status).orElse(""));
		wndLabelSubject.setText("Subject: " + shown.map(TestMessage::subject).orElse(""));
		wndLabelFrom.setText("From: " + shown.map(TestMessage::from).orElse(""));
		wndLabelTo.setText("To: " + shown.map(TestMessage::to).orElse(""));
		wndLabelCc.setText("Cc: " + shown.map(TestMessage::cc).orElse(""));
		wndEditorHtml.setText(shown.map(TestMessage::html).orElse(""));
		wndTextAreaText.setText(shown.map(TestMessage::text).orElse(""));
		wndTableHeaders.setHeaders(shown.map(TestMessage::headerCollection).orElseGet(MimeHeaderCollection::new));
		wndTableAttachments.setAttachmentsCollection(shown.map(TestMessage::attachmentsCollection).orElseGet(AttachmentCollection::new));
		wndTextAreaTrace.setText(shown.map(TestMessage::finalTrace).orElse(""));
		// The raw MIME bytes before and after processing are decoded as UTF-8 only for display.
		wndTextAreaMimeBefore.setText(shown.map(TestMessage::mimeBefore).map(bytes -> new String(bytes, StandardCharsets.UTF_8)).orElse(""));
		wndTextAreaMimeAfter.setText(shown.map(TestMessage::mimeAfter).map(bytes -> new String(bytes, StandardCharsets.UTF_8)).orElse(""));
		for (JTextArea area : new JTextArea[] { wndTextAreaText, wndTextAreaTrace, wndTextAreaMimeBefore, wndTextAreaMimeAfter }) {
			// setText can leave the caret at the end of the new text; moving it to 0 scrolls each
			// area back to the top.
			area.setCaretPosition(0);
		}
	}

	@Override
	public String getTitle() {
		return "Rules Tester";
	}

	@Override
	public OnlineHelpUrl getHelpUrl() {
		return OnlineHelpUrl.RULES_TESTER_PANEL;
	}
}
