package msh.pm.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Objects;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.IntStream;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import msh.app.lib.ServerDescTest;
import msh.lib.base.ac.iface.IAccessControl;
import msh.app.lib.settings.IPostfixMilterSettings;
import msh.app.lib.ui.dlg.DlgProvideCredentials;
import msh.app.lib.ui.panel.content.accesscontrol.UsersTable;
import msh.app.lib.ui.panel.content.settingstransfer.DlgExportSettings;
import msh.app.lib.ui.panel.content.settingstransfer.DlgImportSettings;
import msh.app.lib.ui.commands.CmdAddServer;
import msh.app.lib.ui.panel.content.servers.ServersNode;
import msh.lib.base.dispatcher.CommandsDispatcher;
import msh.lib.base.iface.IServerDesc;
import msh.lib.base.iface.IUIMessageHandler;
import msh.lib.ui.onlinehelp.OnlineHelp;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;
import msh.lib.ui.tree.MshTreeNode;
import msh.pm.admin.context.Context;
import msh.pm.admin.data.receiver.RemoteDataReceiver;

import static msh.app.lib.ui.Screens.button;
import static msh.app.lib.ui.Screens.find;

/**
 * The admin program as a user runs it: started by its own start, one main window for the whole
 * class, each job through the window's controls and dialogs.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
@Timeout(60)
class AdminProgramTest {

	@TempDir
	static Path home;

	static AdminMainFrame frame;
	static final List<String> shown = new ArrayList<>();
	static int confirmAnswer = JOptionPane.CANCEL_OPTION;
	static IServerDesc server;

	@BeforeAll
	static void start() throws Exception {
		System.setProperty("user.home", home.toString());
		frame = onEdt(() -> AdminMainFrame.create("dev"));
		Context.getInstance().put(IUIMessageHandler.class, new Messages());
		edt(() -> frame.setVisible(true));
		until(() -> frame.getTitle().endsWith("Administrator Panel") && selected() instanceof ServersNode);
		server = new ServerDescTest("localhost", 1, null);
	}

	@AfterAll
	static void stop() throws Exception {
		edt(() -> frame.dispose());
	}

	@Test
	@Order(1)
	void startShowsServersNodeAndHelpOpensItsAddress() throws Exception {
		assertEquals(List.of("Servers"), labels());
		JButton help = button(frame.getContentPane(), JButton.class, "Help");
		assertTrue(help.isVisible());

		edt(() -> help.dispatchEvent(new MouseEvent(help, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));

		String address = OnlineHelp.get(OnlineHelpUrl.SERVERS_PANEL);
		assertTrue(address.startsWith("http://localhost:3000/docs/"), address);
		assertTrue(shown.stream().anyMatch(message -> message.contains(address)), shown::toString);
	}

	@Test
	@Order(2)
	void connectBuildsAllNodesOfTheServer() throws Exception {
		edt(() -> CommandsDispatcher.getInstance().sendCommand(new CmdAddServer(server)));

		assertEquals(19, labels().size());
		assertTrue(labels().containsAll(List.of("Settings", "Rules Processing", "Access Control", "Diagnostic Logging",
				"Events History", "Directory Service", "User Attributes", "Groups", "Domains")), labels()::toString);
		assertEquals("Connected.", status(0));
	}

	@Test
	@Order(4)
	void changedSettingsAreSavedToTheServer() throws Exception {
		select("Diagnostic Logging");
		JCheckBox enable = button(frame.getContentPane(), JCheckBox.class, "Enable diagnostic logging (events history)");
		JButton save = button(frame.getContentPane(), JButton.class, "Save Changes");
		boolean before = enable.isSelected();

		edt(enable::doClick);
		assertTrue(save.isEnabled());
		edt(save::doClick);

		assertFalse(save.isEnabled());
		assertEquals(!before, serverSettings().getServerConfig().getDiagnosticLogsConfig().isDiagnosticsEnabled());
	}

	@Test
	@Order(5)
	void settingsAreExportedImportedAndLegacyImported() throws Exception {
		Path zip = home.resolve("export.zip");
		Path legacy = home.resolve("settings.xml");
		Files.writeString(legacy, """
				<msh-autoresponder version="2.1"><ruleset><rule id="r1" name="Holiday" active="yes">
				<message subject="Re: $SUBJECT"><body>Away</body></message></rule></ruleset></msh-autoresponder>""");
		select("Settings");
		boolean exported = serverSettings().getServerConfig().getDiagnosticLogsConfig().isDiagnosticsEnabled();

		whenShown(window -> window instanceof DlgExportSettings, dlg -> button(dlg, JButton.class, "Export").doClick());
		choose(zip);
		edt(() -> button(frame.getContentPane(), JButton.class, "Export...").doClick());
		assertTrue(Files.exists(zip), shown::toString);

		select("Diagnostic Logging");
		edt(() -> button(frame.getContentPane(), JCheckBox.class, "Enable diagnostic logging (events history)").doClick());
		select("Settings");
		choose(zip);
		whenShown(window -> window instanceof DlgImportSettings, dlg -> button(dlg, JButton.class, "Import").doClick());
		edt(() -> button(frame.getContentPane(), JButton.class, "Import...").doClick());

		assertEquals(exported, serverSettings().getServerConfig().getDiagnosticLogsConfig().isDiagnosticsEnabled());
		assertFalse(button(frame.getContentPane(), JButton.class, "Save Changes").isEnabled());
		assertEquals(19, labels().size());

		choose(legacy);
		edt(() -> button(frame.getContentPane(), JButton.class, "MSH Autoresponder...").doClick());
		assertEquals(1, serverSettings().getAutoresponderRules().getActions().size(), shown::toString);
		assertTrue(labels().contains("Autoresponder Rules (1 of 1 enabled)"), labels()::toString);
	}

	@Test
	@Order(6)
	void accessControlUsersAreAddedEditedAndRemoved() throws Exception {
		select("Access Control");
		edt(() -> button(frame.getContentPane(), JRadioButton.class, "Enable Access Control").doClick());
		JTable users = find(frame.getContentPane(), UsersTable.class, table -> true);
		for (String login : List.of("ann", "bob")) {
			whenShown(window -> window instanceof DlgProvideCredentials, dlg -> credentials(dlg, login, "secret"));
			edt(() -> button(frame.getContentPane(), JButton.class, "Add...").doClick());
		}
		whenShown(window -> window instanceof DlgProvideCredentials, dlg -> credentials(dlg, "carl", "secret2"));
		edt(() -> {
			users.setRowSelectionInterval(1, 1);
			users.dispatchEvent(new MouseEvent(users, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 2, false));
		});
		whenShown(window -> find(window, JOptionPane.class, pane -> true) != null,
				dlg -> find(dlg, JOptionPane.class, pane -> true).setValue(JOptionPane.YES_OPTION));
		edt(() -> {
			users.setRowSelectionInterval(0, 0);
			button(frame.getContentPane(), JButton.class, "Actions").doClick();
			menuItem("Remove").doClick();
		});
		edt(() -> button(frame.getContentPane(), JButton.class, "Save Changes").doClick());

		IAccessControl saved = serverSettings().getAccessControl();
		assertTrue(saved.isEnabled());
		assertEquals(List.of("carl"), saved.getUsers().stream().map(user -> user.getCredentials().getLogin()).toList());
		assertEquals("xjbo4jj9evl+LlAPjG8PTAvtr7A=", saved.getUsers().get(0).getCredentials().getPassword());
	}

	@Test
	@Order(9)
	void closingWithUnsavedChangesAsks() throws Exception {
		JButton save = button(frame.getContentPane(), JButton.class, "Save Changes");
		edt(() -> save.setEnabled(true));
		shown.clear();

		edt(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));

		assertEquals(List.of("confirm: Do you want to save all changes?"), shown);
		assertTrue(frame.isDisplayable());
	}

	static void credentials(Window dlg, String login, String password) {
		find(dlg, JTextField.class, field -> !(field instanceof JPasswordField)).setText(login);
		find(dlg, JPasswordField.class, field -> field.getPassword().length == 0).setText(password);
		find(dlg, JPasswordField.class, field -> field.getPassword().length == 0).setText(password);
		button(dlg, JButton.class, "OK").doClick();
	}

	/** Answers the next file chooser with the file. */
	static void choose(Path file) {
		whenShown(window -> find(window, JFileChooser.class, chooser -> true) != null, dlg -> {
			JFileChooser chooser = find(dlg, JFileChooser.class, c -> true);
			chooser.setSelectedFile(file.toFile());
			chooser.approveSelection();
		});
	}

	static JMenuItem menuItem(String text) {
		return Arrays.stream(Window.getWindows()).map(window -> find(window, JMenuItem.class, item -> item.isShowing() && text.equals(item.getText())))
				.filter(Objects::nonNull).findFirst().orElseThrow();
	}

	/** The settings the server holds, read back as a new connection reads them. */
	static IPostfixMilterSettings serverSettings() {
		return (IPostfixMilterSettings) Context.getInstance().get(RemoteDataReceiver.class).getServerSettingsResponse(server).getSettings();
	}

	// ---- the window's parts

	static JTree tree() {
		return find(frame.getContentPane(), JTree.class, tree -> true);
	}

	static Object selected() {
		return tree().getLastSelectedPathComponent();
	}

	static List<String> labels() throws Exception {
		return onEdt(() -> IntStream.range(0, tree().getRowCount())
				.mapToObj(row -> tree().getPathForRow(row).getLastPathComponent().toString().replaceAll("<[^>]*>", ""))
				.toList());
	}

	static void select(String label) throws Exception {
		edt(() -> IntStream.range(0, tree().getRowCount())
				.filter(row -> tree().getPathForRow(row).getLastPathComponent().toString().contains(label))
				.findFirst().ifPresent(tree()::setSelectionRow));
	}

	static MshTreeNode node(String label) {
		return (MshTreeNode) IntStream.range(0, tree().getRowCount())
				.mapToObj(row -> tree().getPathForRow(row).getLastPathComponent())
				.filter(node -> node.toString().contains(label)).findFirst().orElseThrow();
	}

	/** The connection status the Servers screen shows for a row. */
	static String status(int row) throws Exception {
		select("Servers");
		JTable table = find(frame.getContentPane(), JTable.class, t -> t.getColumnName(0).equals("Server address"));
		return onEdt(() -> {
			table.setRowSelectionInterval(row, row);
			return find(frame.getContentPane(), JTextArea.class, area -> !area.isEditable()).getText();
		});
	}

	// ---- the event thread

	interface Job {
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

	/** Lets the event thread run until the condition holds. */
	static void until(Callable<Boolean> condition) throws Exception {
		while (!onEdt(condition)) {
			Thread.onSpinWait();
		}
	}

	/**
	 * Acts on the next window that shows and matches; queued before the action that opens it, it
	 * runs inside that dialog's own event loop.
	 */
	static void whenShown(Predicate<Window> which, Consumer<Window> action) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				for (Window window : Window.getWindows()) {
					if (window.isShowing() && which.test(window)) {
						try {
							action.accept(window);
						} catch (RuntimeException ex) {
							window.dispose();
							throw ex;
						}
						return;
					}
				}
				SwingUtilities.invokeLater(this);
			}
		});
	}

	static final class Messages implements IUIMessageHandler {
		@Override
		public void showException(Exception ex) {
			shown.add("exception: " + ex.getMessage());
		}

		@Override
		public void showInformationMessage(String message) {
			shown.add(message);
		}

		@Override
		public void showErrorMessage(String message) {
			shown.add(message);
		}

		@Override
		public boolean showConfirmBox(String message) {
			shown.add("confirm: " + message);
			return confirmAnswer == JOptionPane.YES_OPTION;
		}

		@Override
		public int showConfirmBox(String message, int optionType) {
			shown.add("confirm: " + message);
			return confirmAnswer;
		}
	}
}
