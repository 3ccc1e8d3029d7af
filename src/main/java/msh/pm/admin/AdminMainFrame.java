package msh.pm.admin;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import javax.swing.SwingUtilities;

import msh.app.lib.ui.dlg.main.BaseFrameTree;
import msh.app.lib.ui.dlg.main.DlgMainFrame;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IUIEnvContext;
import msh.lib.base.iface.IUIMessageHandler;
import msh.lib.ui.UIMessageHandler;
import msh.lib.ui.panel.datareq.DataDispatcher;
import msh.pm.admin.context.Context;
import msh.pm.admin.context.UIEnvContext;
import msh.pm.admin.data.receiver.RemoteDataReceiver;
import msh.pm.admin.data.receiver.RemoteDataSender;
import msh.pm.admin.tree.AdminTree;

/**
 * The admin program: its main window, with the admin tree, and its start.
 */
public class AdminMainFrame extends DlgMainFrame {

	private static final long serialVersionUID = -3539541935779420566L;

	/**
	 * The RMI registry port the connect dialog offers.
	 */
	private static final String DEFAULT_PORT = "1099";

	public AdminMainFrame(IContext context) {
		super(context);
	}

	@Override
	protected BaseFrameTree createMainFrameTree() {
		return new AdminTree(context);
	}

	/**
	 * The system property msh.profile=dev points the help links at a local docs site.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(() -> create(System.getProperty("msh.profile")).setVisible(true));
	}

	/**
	 * Fills the shared context and builds the main window; runs on the event thread.
	 */
	static AdminMainFrame create(String profile) {
		IContext context = Context.getInstance();
		UIEnvContext env = new UIEnvContext();
		env.put("default.tcp.port.in", DEFAULT_PORT);
		context.put(IUIEnvContext.class, env);
		context.put(IUIMessageHandler.class, new UIMessageHandler(context));
		context.put(ObjectMapper.class, new ObjectMapper().registerModule(new JavaTimeModule()));
		OnlineHelpConfiguration.configure(profile, env.getAppVersion());

		RemoteDataReceiver receiver = new RemoteDataReceiver(context);
		context.put(RemoteDataReceiver.class, receiver);
		DataDispatcher.getInstance().registerRequestListener(receiver);
		context.put(RemoteDataSender.class, new RemoteDataSender(context));

		return new AdminMainFrame(context);
	}
}
