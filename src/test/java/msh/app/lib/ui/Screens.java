/*
 * Builds a context filled as a connected server's screens expect it: an environment rooted at the
 * test's settings directory, a message handler that records into shown, a JSON mapper, the
 * template, attachment and rules collections of one fresh PostfixMilterSettings, and two users.
 * The constructor registers a recorder with the global CommandsDispatcher, so every command sent
 * while the instance is open lands in commands until close unregisters it; tests open it in
 * try-with-resources. The static helpers walk Swing component trees depth-first to find controls
 * by type, text or position. whenShown hands a dialog that opens later to an action on the event
 * thread.
 */
package msh.app.lib.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import com.fasterxml.jackson.databind.ObjectMapper;

import msh.app.lib.attachments.StoredAttachmentCollection;
import msh.app.lib.settings.PostfixMilterSettings;
import msh.app.lib.settings.RulesProcessingConfig;
import msh.app.lib.templates.TemplateCollection;
import msh.app.lib.userattributes.UserAttributes;
import msh.app.lib.userattributes.UsersAttributesList;
import msh.app.lib.ui.commands.CmdDirty;
import msh.lib.base.ContextAdapter;
import msh.lib.base.EnvContextAdapter;
import msh.lib.base.ServerDesc;
import msh.lib.base.dispatcher.CommandsDispatcher;
import msh.lib.base.dispatcher.iface.IDispatchCmd;
import msh.lib.base.dispatcher.iface.IDispatchListener;
import msh.lib.base.iface.IServerDesc;
import msh.lib.base.iface.IUIEnvContext;
import msh.lib.base.iface.IUIMessageHandler;

/**
 * A server's screens as the tree builds them: the server context over one server's settings, the
 * commands the screens send, the messages they show, and a way to find their controls.
 */
public final class Screens implements AutoCloseable {

	/**
	 * The context's template, attachment and rules-processing entries are the objects this
	 * settings instance returns. Panels that change them through the context change this instance.
	 */
	public final PostfixMilterSettings settings = new PostfixMilterSettings();
	public final ContextAdapter context = new ContextAdapter();
	/**
	 * Screens identify their server by this object. dirtyMarks compares by reference, so a command
	 * for another ServerDesc with the same address and port is not counted.
	 */
	public final IServerDesc server = new ServerDesc("mail.example", 1099);
	public final List<IDispatchCmd> commands = new ArrayList<>();
	/**
	 * Texts given to the message handler: information and error messages verbatim, exceptions as
	 * "exception: " followed by the exception's toString. Confirmations are not recorded.
	 */
	public final List<String> shown = new ArrayList<>();
	/**
	 * Kept in a field so that close can pass the very instance that was registered.
	 */
	private final IDispatchListener recorder = commands::add;

	public Screens(Path settingsDir) {
		context.put(IUIEnvContext.class, new UiEnv(settingsDir));
		context.put(IUIMessageHandler.class, new Messages());
		context.put(ObjectMapper.class, new ObjectMapper().findAndRegisterModules());
		context.put(TemplateCollection.class, settings.getTemplateDescCollection());
		context.put(StoredAttachmentCollection.class, settings.getAttachmentDescCollection());
		context.put(RulesProcessingConfig.class, settings.getRulesProcessingConfig());
		context.put(UsersAttributesList.class, new UsersAttributesList(List.of(
				UserAttributes.builder().id("u1").email("ann@corp.com").firstName("Ann").displayName("Ann A").build(),
				UserAttributes.builder().id("u2").email("bob@corp.com").firstName("Bob").displayName("Bob B").build())));
		// The dispatcher is a process-wide singleton. Until close, every command sent anywhere in
		// the JVM is appended to commands, not only those from this test's panels.
		CommandsDispatcher.getInstance().registerHandler(recorder);
	}

	/** How many CmdDirty for this server were sent since the last call. */
	public long dirtyMarks() {
		// Counts only CmdDirty whose server is this instance's server object, then clears the
		// whole list, other commands included. Example: two CmdDirty for server plus one other
		// command gives 2, and a second call with nothing sent in between gives 0.
		long count = commands.stream().filter(cmd -> cmd instanceof CmdDirty dirty && dirty.getServerDesc() == server).count();
		commands.clear();
		return count;
	}

	@Override
	public void close() {
		CommandsDispatcher.getInstance().unregisterHandler(recorder);
	}

	/**
	 * Pre-order, depth-first, in child order: a matching child wins over its own descendants and
	 * over later siblings. root itself is never tested, and the result is null when nothing
	 * matches.
	 */
	public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> which) {
		for (Component child : root.getComponents()) {
			if (type.isInstance(child) && which.test(type.cast(child))) {
				return type.cast(child);
			}
			if (child instanceof Container container) {
				T found = find(container, type, which);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Matches on exact getText equality. A null text argument throws, because equals is called on
	 * it.
	 */
	public static <T extends AbstractButton> T button(Container root, Class<T> type, String text) {
		return find(root, type, button -> text.equals(button.getText()));
	}

	/** The n-th text field of the panel, in layout order. */
	public static JTextField field(Container root, int n) {
		List<JTextField> fields = new ArrayList<>();
		// ArrayList.add returns true, so the predicate always answers false. The search therefore
		// never stops early and visits every JTextField in depth-first order. An n past the last
		// field throws IndexOutOfBoundsException.
		find(root, JTextField.class, field -> !fields.add(field));
		return fields.get(n);
	}

	/**
	 * Searches every window Window.getWindows returns, taking only items that are showing. It
	 * throws NoSuchElementException when no window holds a showing item with that text.
	 */
	public static JMenuItem menuItem(String text) {
		return Arrays.stream(Window.getWindows())
				.map(window -> find(window, JMenuItem.class, item -> item.isShowing() && text.equals(item.getText())))
				.filter(Objects::nonNull).findFirst().orElseThrow();
	}

	/**
	 * Acts on the next window that shows and matches; queued before the action that opens it, it
	 * runs inside that dialog's own event loop.
	 */
	public static void whenShown(Predicate<Window> which, Consumer<Window> action) {
		// The runnable queues itself again with invokeLater until a showing window matches. A
		// modal dialog's own event loop keeps pumping these events, so the action runs while the
		// call that opened the dialog is still blocked. If no window ever matches, polling goes on
		// indefinitely.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				for (Window window : Window.getWindows()) {
					if (window.isShowing() && which.test(window)) {
						try {
							action.accept(window);
						} catch (RuntimeException ex) {
							// A failing action disposes the window first, so a modal dialog does
							// not stay open and keep its opener blocked. The exception is then
							// rethrown on the event thread.
							window.dispose();
							throw ex;
						}
						// Only the first matching window is acted on, and the poll ends there.
						return;
					}
				}
				SwingUtilities.invokeLater(this);
			}
		});
	}

	/**
	 * Reports the test's directory as the settings path and no main frame. setMainFrame ignores
	 * its argument, so getMainFrame stays null.
	 */
	private static final class UiEnv extends EnvContextAdapter implements IUIEnvContext {
		private final Path dir;

		UiEnv(Path dir) {
			this.dir = dir;
		}

		@Override
		public String getAppSettingsDirPath() {
			return dir.toString();
		}

		@Override
		public String getAppName() {
			return "admin";
		}

		@Override
		public JFrame getMainFrame() {
			return null;
		}

		@Override
		public void setMainFrame(JFrame mainFrame) {
		}
	}

	/**
	 * Both confirm boxes answer without recording anything: true, and 0, which is JOptionPane's
	 * YES_OPTION and OK_OPTION.
	 */
	private final class Messages implements IUIMessageHandler {
		@Override
		public void showException(Exception ex) {
			shown.add("exception: " + ex);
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
			return true;
		}

		@Override
		public int showConfirmBox(String message, int optionType) {
			return 0;
		}
	}
}
