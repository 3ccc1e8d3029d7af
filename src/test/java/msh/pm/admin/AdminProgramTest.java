/*
 * Starts the admin program against local LDAP, licence-server and server stubs, with user.home
 * pointed at a temporary directory so the program's settings files land there. One AdminMainFrame
 * serves every test, and the @Order steps depend on one another: the server connected in order 2
 * stays at row 0, and settings and users carry forward. Swing work goes through edt and onEdt,
 * which run code on the event thread and rethrow what it throws. A dialog is answered by whenShown
 * or choose, queued before the click that opens it, so the click's invokeAndWait returns only once
 * the dialog has closed. Messages records every message box in shown, and until polls for replies
 * that arrive later. Each test is cut off after 60 s.
 */
package msh.pm.admin;

import static msh.app.lib.ui.Screens.button;
import static msh.app.lib.ui.Screens.find;
import static msh.app.lib.ui.Screens.menuItem;
import static msh.app.lib.ui.Screens.whenShown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.IntStream;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.sun.net.httpserver.HttpServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import msh.app.lib.directoryservice.DirectoryServiceType;
import msh.app.lib.license.LicenseTarget;
import msh.app.lib.license.LicenseTargetType;
import msh.app.lib.license.LicenseType;
import msh.app.lib.settings.IPostfixMilterSettings;
import msh.app.lib.ui.dlg.DlgAddServerWithCredentialsEx;
import msh.app.lib.ui.dlg.DlgProvideCredentials;
import msh.app.lib.ui.panel.content.accesscontrol.UsersTable;
import msh.app.lib.ui.panel.content.servers.ServersNode;
import msh.app.lib.ui.panel.content.servers.ServersTable;
import msh.app.lib.ui.panel.content.settingstransfer.DlgExportSettings;
import msh.app.lib.ui.panel.content.settingstransfer.DlgImportSettings;
import msh.app.lib.xml.LocalAppSettingsProcessor;
import msh.app.license.lib.dto.LicenseDto;
import msh.lib.base.VersionInfo;
import msh.lib.base.ac.iface.IAccessControl;
import msh.lib.base.iface.IEnvContext;
import msh.lib.base.iface.IServerDesc;
import msh.lib.base.iface.IUIMessageHandler;
import msh.lib.ui.onlinehelp.OnlineHelp;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;
import msh.lib.ui.panel.datareq.DataDispatcher;
import msh.lib.ui.textfield.TextFieldWithIntValidator;
import msh.lib.ui.tree.MshTreeNode;
import msh.pm.admin.context.Context;
import msh.pm.admin.context.UIEnvContext;
import msh.pm.admin.data.receiver.RemoteDataReceiver;
import msh.pm.admin.tree.AdminTree;
import msh.stubs.LdapStub;
import msh.stubs.LicenceServerStub;
import msh.stubs.ServerStub;

/**
 * The admin program as a user runs it, against the stand-ins of stubs/ on this machine: started by
 * its own start, one main window for the whole class, each job through the window's controls and
 * dialogs, in order.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
@Timeout(60)
class AdminProgramTest {

	/**
	 * Static, so one directory lives as long as the program and the server stub, across all tests.
	 */
	@TempDir
	static Path home;

	static ServerStub stub;
	static InMemoryDirectoryServer ldap;
	static HttpServer licenceServer;
	static int port;
	static String userHome;
	static AdminMainFrame frame;
	static final List<String> shown = new ArrayList<>();
	/**
	 * Every two-argument confirm box is answered with Cancel.
	 */
	static final int confirmAnswer = JOptionPane.CANCEL_OPTION;

	@BeforeAll
	static void start() throws Exception {
		// setProperty returns the previous value, which stop restores.
		userHome = System.setProperty("user.home", home.toString());
		// The directory's real port is read later with getListenPort.
		ldap = LdapStub.start(0);
		licenceServer = LicenceServerStub.start(-1);
		stub = new ServerStub(home.resolve("server"));
		// The first port from 20000 on that can be bound at this moment; the stub then listens on
		// it.
		port = freePort(20000);
		stub.start(port);

		frame = onEdt(() -> AdminMainFrame.create("dev"));
		// Put into the shared Context after the frame is created and before it shows, so from here
		// on every message box lands in shown.
		Context.getInstance().put(IUIMessageHandler.class, new Messages());
		edt(() -> frame.setVisible(true));
		// Title and initial selection are only checked by polling, since they may appear after
		// setVisible returns.
		until("the main window with the Servers node", () -> frame.getTitle().endsWith("Administrator Panel") && selected() instanceof ServersNode);
	}

	@AfterAll
	static void stop() throws Exception {
		edt(() -> {
			node("Servers").dispose();
			((AdminTree) tree()).dispose();
			frame.dispose();
		});
		// RemoteDataReceiver is registered on the DataDispatcher singleton, which outlives this
		// class.
		DataDispatcher.getInstance().unregisterRequestListener(Context.getInstance().get(RemoteDataReceiver.class));
		stub.stop();
		ldap.shutDown(true);
		licenceServer.stop(0);
		System.setProperty("user.home", userHome);
	}

	@Test
	@Order(1)
	void startShowsServersNodeAndHelpOpensItsAddress() throws Exception {
		assertEquals(List.of("Servers"), labels());
		JButton help = button(frame.getContentPane(), JButton.class, "Help");
		assertTrue(help.isVisible());

		// A raw MOUSE_CLICKED event with click count 1 reaches the button's mouse listeners;
		// doClick would fire its action listeners instead.
		edt(() -> help.dispatchEvent(new MouseEvent(help, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));

		String address = OnlineHelp.get(OnlineHelpUrl.SERVERS_PANEL);
		assertTrue(address.startsWith("http://localhost:3000/docs/"), address);
		// Opening help must show the address through the message handler.
		assertTrue(shown.stream().anyMatch(message -> message.contains(address)), shown::toString);
	}

	@Test
	@Order(2)
	void connectBuildsAllNodesOfTheServerAndAWrongPortShowsWhy() throws Exception {
		// No credentials are given; the Connect dialog is answered with localhost and the stub's
		// port.
		connect(port, null, null);

		// Once connected the tree has 19 rows. containsAll checks 15 of them by name, with
		// labels() having stripped any HTML tags.
		assertEquals(19, labels().size());
		assertTrue(labels().containsAll(List.of("Settings", "Rules Processing", "Policy Rules (0 of 0 enabled)",
				"Templates", "Attachments", "Rules Tester", "Access Control", "Signature Position", "Diagnostic Logging",
				"Events History", "Directory Service", "User Attributes", "Groups", "Domains", "License - DEMO")),
				labels()::toString);
		assertEquals("Connected.", status(0));

		// The first free port above the stub's port has nothing listening, so connecting there is
		// refused. That server becomes row 1, which status(1) reads.
		int wrongPort = freePort(port + 1);
		connect(wrongPort, null, null);
		assertTrue(status(1).startsWith("Connection refused, please verify if server/service is running."), status(1));
	}

	@Test
	@Order(3)
	void aServerIsEditedAndRemovedAndTheListIsKeptForTheNextStart() throws Exception {
		int otherPort = freePort(1024);
		// Row 1 is the wrong-port server. After the edit it is expected at row 0 with otherPort,
		// and the Remove below takes it away.
		whenShown(window -> window instanceof DlgAddServerWithCredentialsEx, dlg -> connectDialog(dlg, otherPort, null, null));
		edt(() -> {
			serversTable().setRowSelectionInterval(1, 1);
			button(frame.getContentPane(), JButton.class, "Edit...").doClick();
		});
		assertEquals(2, serversTable().getRowCount());
		assertEquals(otherPort, serversTable().getServerDesc(0).getPort());

		edt(() -> serversTable().setRowSelectionInterval(0, 0));
		// Setting the option pane's value to YES answers and closes the confirmation opened by
		// Remove.
		whenShown(window -> find(window, JOptionPane.class, pane -> true) != null,
				dlg -> find(dlg, JOptionPane.class, pane -> true).setValue(JOptionPane.YES_OPTION));
		edt(() -> button(frame.getContentPane(), JButton.class, "Remove").doClick());

		assertEquals(1, serversTable().getRowCount());
		// Reads the server list the program saved under the redirected home, through the program's
		// own settings path.
		var saved = new LocalAppSettingsProcessor(Context.getInstance(),
				Context.getInstance().get(IEnvContext.class).getAppSettingsDirPath()).load();
		// Only the server connected in order 2 remains saved.
		assertEquals(List.of("localhost:" + port), saved.stream().map(sd -> sd.getAddress() + ":" + sd.getPort()).toList());
	}

	@Test
	@Order(4)
	void changedSettingsAreSavedToTheServer() throws Exception {
		select("Diagnostic Logging");
		JCheckBox enable = button(frame.getContentPane(), JCheckBox.class, "Enable diagnostic logging (events history)");
		JButton save = button(frame.getContentPane(), JButton.class, "Save Changes");

		// Ticking the box enables Save Changes; saving turns it off again and stores the flag on
		// the server.
		edt(enable::doClick);
		assertTrue(save.isEnabled());
		edt(save::doClick);

		assertFalse(save.isEnabled());
		assertTrue(serverSettings().getServerConfig().getDiagnosticLogsConfig().isDiagnosticsEnabled());
	}

	@Test
	@Order(5)
	void settingsAreExportedImportedAndLegacyImported() throws Exception {
		Path zip = home.resolve("export.zip");
		Path legacy = home.resolve("settings.xml");
		// A legacy autoresponder file with one active rule, imported at the end of this test.
		Files.writeString(legacy, """
				<msh-autoresponder version="2.1"><ruleset><rule id="r1" name="Holiday" active="yes">
				<message subject="Re: $SUBJECT"><body>Away</body></message></rule></ruleset></msh-autoresponder>""");
		select("Settings");

		// Both the export dialog and the file chooser are answered by handlers queued before the
		// click. Each handler waits for its own window.
		whenShown(window -> window instanceof DlgExportSettings, dlg -> button(dlg, JButton.class, "Export").doClick());
		choose(zip);
		edt(() -> button(frame.getContentPane(), JButton.class, "Export...").doClick());
		assertTrue(Files.exists(zip), shown::toString);

		select("Diagnostic Logging");
		// Unticks diagnostic logging without saving. The import must restore the exported true
		// value and leave nothing unsaved.
		edt(() -> button(frame.getContentPane(), JCheckBox.class, "Enable diagnostic logging (events history)").doClick());
		select("Settings");
		choose(zip);
		whenShown(window -> window instanceof DlgImportSettings, dlg -> button(dlg, JButton.class, "Import").doClick());
		edt(() -> button(frame.getContentPane(), JButton.class, "Import...").doClick());

		assertTrue(serverSettings().getServerConfig().getDiagnosticLogsConfig().isDiagnosticsEnabled());
		assertFalse(button(frame.getContentPane(), JButton.class, "Save Changes").isEnabled());
		// The import still leaves 19 rows in the tree.
		assertEquals(19, labels().size());

		choose(legacy);
		// The legacy file yields one autoresponder rule, shown in the tree as 1 of 1 enabled.
		edt(() -> button(frame.getContentPane(), JButton.class, "MSH Autoresponder...").doClick());
		assertEquals(1, serverSettings().getAutoresponderRules().getActions().size(), shown::toString);
		assertTrue(labels().contains("Autoresponder Rules (1 of 1 enabled)"), labels()::toString);
	}

	@Test
	@Order(6)
	void directoryIsConfiguredTestedAndItsUsersGroupsAndDomainsListed() throws Exception {
		select("Directory Service");
		edt(() -> find(frame.getContentPane(), JComboBox.class, combo -> true).setSelectedItem(DirectoryServiceType.OPEN_LDAP));
		edt(() -> {
			labelled("Host:").setText("localhost");
			labelled("Port:").setText(Integer.toString(ldap.getListenPort()));
			labelled("Bind DN:").setText(LdapStub.BIND_DN);
			labelled("Password:").setText(LdapStub.PASSWORD);
			labelled("Base DN:").setText(LdapStub.BASE_DN);
		});
		JButton test = button(frame.getContentPane(), JButton.class, "Test Connection");
		// Cleared so the connection test's answer is the only message left.
		shown.clear();

		edt(test::doClick);
		// The wait ends once the Test Connection button is enabled again.
		until("the connection test's answer", test::isEnabled);
		assertEquals(1, shown.size());
		// The "error" prefix comes from Messages.showErrorMessage, so the answer must not have
		// come as an error.
		assertFalse(shown.get(0).startsWith("error"), shown::toString);

		edt(() -> button(frame.getContentPane(), JButton.class, "Save Changes").doClick());
		edt(() -> button(frame.getContentPane(), JButton.class, "Update Directory Cache").doClick());

		// Three users, one group and one domain are expected from the LDAP stub's entries.
		assertEquals(3, rowsOnceLoaded("User Attributes"));
		JTable users = find(frame.getContentPane(), JTable.class, table -> table.getColumnName(0).equals("Users"));
		assertEquals("Alice Smith <alice@example.org>", onEdt(() -> users.getValueAt(0, 0)));
		assertEquals(1, rowsOnceLoaded("Groups"));
		assertEquals(1, rowsOnceLoaded("Domains"));
	}

	@Test
	@Order(7)
	void processedMessagesAreListedSearchedAndShownWithTheirLogAndBodies() throws Exception {
		select("Diagnostic Logging");
		edt(() -> {
			button(frame.getContentPane(), JCheckBox.class, "Store the message processing trace only for").doClick();
			// The address field is the first enabled text field that is not a JFormattedTextField.
			find(frame.getContentPane(), JTextField.class, field -> field.isEnabled() && !(field instanceof JFormattedTextField))
					.setText("alice@example.org");
			button(frame.getContentPane(), JCheckBox.class, "Persist whole message body").doClick();
			button(frame.getContentPane(), JButton.class, "Save Changes").doClick();
		});
		// Two messages dropped into the server stub's inbox directory; the events table waits for
		// both.
		for (String subject : List.of("Quarterly report", "Lunch")) {
			Files.writeString(home.resolve("server/inbox/" + subject + ".eml"),
					"From: alice@example.org\r\nTo: bob@example.org\r\nSubject: %s\r\n\r\nHello\r\n".formatted(subject));
		}

		select("Events History");
		JTable events = find(frame.getContentPane(), JTable.class, table -> table.getColumnName(0).equals("Type"));
		// Runs on the event thread on each poll, clicking Refresh until the table shows both rows.
		until("two processed messages in the events", () -> {
			if (events.getRowCount() < 2) {
				button(frame.getContentPane(), JButton.class, "Refresh").doClick();
			}
			return events.getRowCount() == 2;
		});
		// Column 2 of the first row holds the id searched for next, which the stored body must
		// carry.
		String mshId = onEdt(() -> events.getValueAt(0, 2).toString());

		edt(() -> {
			// The first editable, showing text field is taken as the search box.
			find(frame.getContentPane(), JTextField.class, field -> field.isEditable() && field.isShowing()).setText(mshId);
			button(frame.getContentPane(), JButton.class, "Search").doClick();
		});
		until("the searched message, selected", () -> events.getRowCount() == 1 && events.getSelectedRow() == 0);

		JTabbedPane tabs = find(frame.getContentPane(), JTabbedPane.class, pane -> pane.indexOfTab("Details") >= 0);
		until("the message's log and bodies", () -> tabs.getTabCount() == 3);
		assertEquals(List.of("Details", "Body before", "Body after"),
				IntStream.range(0, 3).mapToObj(tabs::getTitleAt).toList());
		String log = onEdt(() -> find(tabs, JTextComponent.class, text -> text.getText().contains("FINAL STATUS")).getText());
		assertTrue(log.contains("alice@example.org"), log);
		// Tab index 2 is "Body after", which must carry an X-MSH-Id header with the id from the
		// events table.
		String after = onEdt(() -> find((Container) tabs.getComponentAt(2), JTextComponent.class, text -> true).getText());
		assertTrue(after.contains("X-MSH-Id: " + mshId), after);
	}

	@Test
	@Order(8)
	void licenceShowsTheDemoLicenceAndTheRefusalsOfAMadeUpKeyAndOfTheLicenceServer() throws Exception {
		// The server stub keeps its licence id in this file; the licence screen must show the same
		// id.
		String id = Files.readString(home.resolve("server/license.id"));
		select("License");
		assertTrue(labels().contains("License - DEMO"), labels()::toString);
		assertTrue(find(frame.getContentPane(), JTextField.class, field -> id.equals(field.getText())).isShowing());

		// A FULL key for this application and server id, built by the test, must be refused with
		// the signature reason.
		LicenseDto key = new LicenseDto(LicenseType.FULL, LocalDate.now().plusYears(1), new UIEnvContext().getAppID(), id,
				"Someone", new LicenseTarget(LicenseTargetType.SERVER, 0), new VersionInfo(4, 0, 0), "made-up");
		Path file = home.resolve("license.key");
		Files.write(file, new ObjectMapper().registerModule(new JavaTimeModule()).writeValueAsBytes(key));
		choose(file);
		edt(() -> button(frame.getContentPane(), JButton.class, "Enter license key...").doClick());
		assertTrue(find(frame.getContentPane(), JLabel.class,
				label -> label.getText().contains("Digital signature check failed.")).isShowing());

		shown.clear();
		edt(() -> button(frame.getContentPane(), JButton.class, "Get license key").doClick());
		// The licence server stub's refusal must show up with status 403 in the first message.
		assertTrue(shown.get(0).contains("403"), shown::toString);
	}

	@Test
	@Order(9)
	void accessControlUsersGuardTheServerAndAServerIsReconnectedAndEdited() throws Exception {
		select("Access Control");
		edt(() -> button(frame.getContentPane(), JRadioButton.class, "Enable Access Control").doClick());
		JTable users = find(frame.getContentPane(), UsersTable.class, table -> true);
		for (String login : List.of("ann", "bob")) {
			// Each Add... opens the credentials dialog, answered with the login and the password
			// "secret".
			whenShown(window -> window instanceof DlgProvideCredentials, dlg -> credentials(dlg, login, "secret"));
			edt(() -> button(frame.getContentPane(), JButton.class, "Add...").doClick());
		}
		// an edit cannot give a user another user's login
		shown.clear();
		whenShown(window -> window instanceof DlgProvideCredentials, dlg -> credentials(dlg, "ann", "secret"));
		edt(() -> {
			users.setRowSelectionInterval(1, 1);
			// Click count 2 makes this a double click on row 1, which opens bob's credentials for
			// editing.
			users.dispatchEvent(new MouseEvent(users, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 2, false));
		});
		assertEquals(List.of("User already on the list."), shown);
		whenShown(window -> window instanceof DlgProvideCredentials, dlg -> credentials(dlg, "carl", "secret2"));
		edt(() -> {
			users.setRowSelectionInterval(1, 1);
			users.dispatchEvent(new MouseEvent(users, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 2, false));
		});
		// Confirms the removal that Actions → Remove opens, leaving carl as the only user.
		whenShown(window -> find(window, JOptionPane.class, pane -> true) != null,
				dlg -> find(dlg, JOptionPane.class, pane -> true).setValue(JOptionPane.YES_OPTION));
		edt(() -> {
			users.setRowSelectionInterval(0, 0);
			button(frame.getContentPane(), JButton.class, "Actions").doClick();
			menuItem("Remove").doClick();
		});
		edt(() -> button(frame.getContentPane(), JButton.class, "Save Changes").doClick());

		select("Servers");
		edt(() -> serversTable().setRowSelectionInterval(0, 0));
		// The server now requires credentials, and the stored entry has none, so the reconnect
		// fails and the tree shrinks to Servers.
		edt(() -> button(frame.getContentPane(), JButton.class, "Reconnect").doClick());
		assertTrue(status(0).startsWith("Authentication fail. Wrong login or password."), status(0));
		assertEquals(List.of("Servers"), labels());

		edit("carl", "wrong");
		assertTrue(status(0).startsWith("Authentication fail. Wrong login or password."), status(0));
		edit("carl", "secret2");
		assertEquals("Connected.", status(0));
		IAccessControl saved = serverSettings().getAccessControl();
		assertTrue(saved.isEnabled());
		// The saved access control keeps only carl.
		assertEquals(List.of("carl"), saved.getUsers().stream().map(user -> user.getCredentials().getLogin()).toList());
	}

	@Test
	@Order(10)
	void closingWithUnsavedChangesAsks() throws Exception {
		JButton save = button(frame.getContentPane(), JButton.class, "Save Changes");
		// Forces unsaved changes without editing anything.
		edt(() -> save.setEnabled(true));
		shown.clear();

		// Closing must ask to save. Messages refuses with false or Cancel, so the frame stays
		// displayable.
		edt(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));

		assertEquals(List.of("confirm: Do you want to save all changes?"), shown);
		assertTrue(frame.isDisplayable());
	}

	// ---- dialogs

	/** "Connect to server..." with the connect dialog filled in. */
	static void connect(int port, String login, String password) throws Exception {
		select("Servers");
		whenShown(window -> window instanceof DlgAddServerWithCredentialsEx, dlg -> {
			// The host field is the first field whose class is exactly JTextField.
			find(dlg, JTextField.class, field -> field.getClass() == JTextField.class).setText("localhost");
			connectDialog(dlg, port, login, password);
		});
		edt(() -> button(frame.getContentPane(), JButton.class, "Connect to server...").doClick());
	}

	/** "Edit..." on the first server, with new credentials. */
	static void edit(String login, String password) throws Exception {
		select("Servers");
		edt(() -> serversTable().setRowSelectionInterval(0, 0));
		whenShown(window -> window instanceof DlgAddServerWithCredentialsEx, dlg -> connectDialog(dlg, port, login, password));
		edt(() -> button(frame.getContentPane(), JButton.class, "Edit...").doClick());
	}

	static void connectDialog(Window dlg, int port, String login, String password) {
		// The "Use default" port box is cleared when ticked, so the typed port is used.
		JCheckBox useDefault = button(dlg, JCheckBox.class, "Use default");
		if (useDefault.isSelected()) {
			useDefault.doClick();
		}
		find(dlg, TextFieldWithIntValidator.class, field -> true).setText(Integer.toString(port));
		if (login != null) {
			button(dlg, JRadioButton.class, "Provide credentials").doClick();
			// The login field is a plain JTextField whose text is not "localhost", so the host
			// field is skipped.
			find(dlg, JTextField.class, field -> field.getClass() == JTextField.class && !field.getText().equals("localhost")).setText(login);
			find(dlg, JPasswordField.class, field -> true).setText(password);
		}
		button(dlg, JButton.class, "Connect").doClick();
	}

	static void credentials(Window dlg, String login, String password) {
		find(dlg, JTextField.class, field -> !(field instanceof JPasswordField)).setText(login);
		// Each search takes the first password field that is still empty. The first call fills
		// one, and this second call fills the other.
		find(dlg, JPasswordField.class, field -> field.getPassword().length == 0).setText(password);
		find(dlg, JPasswordField.class, field -> field.getPassword().length == 0).setText(password);
		button(dlg, JButton.class, "OK").doClick();
	}

	/** Answers the next file chooser with the file. */
	static void choose(Path file) {
		// Sets the file and approves, which closes the chooser as if the user had picked it.
		whenShown(window -> find(window, JFileChooser.class, chooser -> true) != null, dlg -> {
			JFileChooser chooser = find(dlg, JFileChooser.class, c -> true);
			chooser.setSelectedFile(file.toFile());
			chooser.approveSelection();
		});
	}

	// ---- the window's parts

	static JTree tree() {
		return find(frame.getContentPane(), JTree.class, tree -> true);
	}

	static Object selected() {
		return tree().getLastSelectedPathComponent();
	}

	static List<String> labels() throws Exception {
		// Visible rows only, with HTML tags removed: "<html><b>Servers</b></html>" gives
		// "Servers".
		return onEdt(() -> IntStream.range(0, tree().getRowCount())
				.mapToObj(row -> tree().getPathForRow(row).getLastPathComponent().toString().replaceAll("<[^>]*>", ""))
				.toList());
	}

	static MshTreeNode node(String label) {
		// Only the root's direct children are searched, and the first whose label contains the
		// text wins, so "License" finds "License - DEMO".
		return Collections.list(((TreeNode) tree().getModel().getRoot()).children()).stream()
				.filter(node -> node.toString().contains(label)).map(MshTreeNode.class::cast).findFirst().orElseThrow();
	}

	/** Selects the node afresh, so its screen loads again. */
	static void select(String label) throws Exception {
		edt(() -> reselect(label));
	}

	static void reselect(String label) {
		// Clearing first makes reselecting an already selected node still count as a change, so
		// its screen loads again.
		tree().clearSelection();
		tree().setSelectionPath(new TreePath(((DefaultTreeModel) tree().getModel()).getPathToRoot(node(label))));
	}

	/** The rows the first table or list of a screen shows once its reply has come in. */
	static int rowsOnceLoaded(String label) throws Exception {
		select(label);
		JComponent list = onEdt(() -> find((JPanel) node(label).getContentPanel(), JComponent.class,
				c -> c instanceof JTable || c instanceof JList));
		Callable<Integer> rows = () -> list instanceof JTable table ? table.getRowCount() : ((JList<?>) list).getModel().getSize();
		until("the rows of " + label, () -> {
			if (rows.call() == 0) {
				// An empty list reselects the node so the screen asks for its data again.
				reselect(label);
			}
			return rows.call() > 0;
		});
		return onEdt(rows);
	}

	/** The text field beside a label of the current screen. */
	static JTextField labelled(String text) {
		JLabel label = find(frame.getContentPane(), JLabel.class, l -> text.equals(l.getText()));
		Component[] siblings = label.getParent().getComponents();
		// The field must be the component right after the label in the parent's child order;
		// anything else throws ClassCastException.
		return (JTextField) siblings[Arrays.asList(siblings).indexOf(label) + 1];
	}

	static ServersTable serversTable() {
		return find((JPanel) node("Servers").getContentPanel(), ServersTable.class, table -> true);
	}

	/** The connection status the Servers screen shows for a row. */
	static String status(int row) throws Exception {
		select("Servers");
		return onEdt(() -> {
			serversTable().setRowSelectionInterval(row, row);
			// The status is taken from the first text area that is not editable.
			return find(frame.getContentPane(), JTextArea.class, area -> !area.isEditable()).getText();
		});
	}

	/** The settings the server holds, read back as a new connection reads them. */
	static IPostfixMilterSettings serverSettings() {
		IServerDesc desc = serversTable().getServerDesc(0);
		// Asks the program's receiver for the settings reply for the server at row 0.
		return (IPostfixMilterSettings) Context.getInstance().get(RemoteDataReceiver.class).getServerSettingsResponse(desc)
				.getSettings();
	}

	/** A free port from the given one on. */
	static int freePort(int from) {
		for (int candidate = from;; candidate++) {
			// A successful bind means the port was free just then. The socket is closed before the
			// port is returned, and a taken port moves the loop to the next one.
			try (ServerSocket socket = new ServerSocket(candidate)) {
				return candidate;
			} catch (IOException taken) {
				// next one
			}
		}
	}

	// ---- the event thread

	interface Job {
		/**
		 * Like Runnable, but may throw checked exceptions.
		 */
		void run() throws Exception;
	}

	static void edt(Job job) throws Exception {
		onEdt(() -> {
			job.run();
			return null;
		});
	}

	static <T> T onEdt(Callable<T> call) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> failure = new AtomicReference<>();
		// invokeAndWait blocks until the call has run on the event thread, and it must not be
		// called from that thread. Every Exception is captured and rethrown on the caller. Errors
		// such as AssertionError escape instead, wrapped by invokeAndWait in
		// InvocationTargetException.
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(call.call());
			} catch (Exception ex) {
				failure.set(ex);
			}
		});
		if (failure.get() != null) {
			throw failure.get();
		}
		return result.get();
	}

	/** Lets the event thread run until the condition holds, for at most 20 s. */
	static void until(String awaited, Callable<Boolean> condition) throws Exception {
		// Up to 200 checks 100 ms apart, about 20 s, each evaluated on the event thread.
		for (int i = 0; i < 200; i++) {
			if (onEdt(condition)) {
				return;
			}
			Thread.sleep(100);
		}
		fail("not within 20 s: " + awaited);
	}

	static final class Messages implements IUIMessageHandler {
		@Override
		public void showException(Exception ex) {
			// Exceptions are recorded by getMessage, not toString, and with a prefix.
			shown.add("exception: " + ex.getMessage());
		}

		@Override
		public void showInformationMessage(String message) {
			shown.add(message);
		}

		@Override
		public void showErrorMessage(String message) {
			shown.add("error: " + message);
		}

		@Override
		public boolean showConfirmBox(String message) {
			shown.add("confirm: " + message);
			// Recorded and refused, so a yes/no confirmation never proceeds.
			return false;
		}

		@Override
		public int showConfirmBox(String message, int optionType) {
			shown.add("confirm: " + message);
			// Answered with confirmAnswer, which is Cancel.
			return confirmAnswer;
		}
	}
}
