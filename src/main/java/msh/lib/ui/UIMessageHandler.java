/*
 * Implements the dialog handler with JOptionPane. Each dialog is parented on the main frame and
 * titled with the application name, both read from the UI environment in the held context. When
 * the context has no UI environment, frame and title are null, so Swing centres the dialog on the
 * screen without a title. Exceptions are logged with their stack trace and then passed to a
 * separate exception dialog.
 */
package msh.lib.ui;

import java.util.Optional;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import lombok.extern.slf4j.Slf4j;

import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IEnvContext;
import msh.lib.base.iface.IUIEnvContext;
import msh.lib.base.iface.IUIMessageHandler;
import msh.lib.ui.dlg.DlgMshException;

@Slf4j
public class UIMessageHandler implements IUIMessageHandler {

	private IContext context;

	public UIMessageHandler(final IContext context) {
		this.context = context;
	}

	@Override
	public void showException(final Exception ex) {
		log.error(ex.getMessage(), ex);
		DlgMshException.showDialog(context, ex);
	}

	@Override
	public void showErrorMessage(final String srcMessage) {
		showMessageInternal(srcMessage, JOptionPane.ERROR_MESSAGE);
	}

	@Override
	public void showInformationMessage(final String srcMessage) {
		showMessageInternal(srcMessage, JOptionPane.INFORMATION_MESSAGE);
	}

	private void showMessageInternal(final String srcMessage, final int optionPane) {
		// getAs casts the result, so an object of another type registered under this key raises
		// ClassCastException here.
		final IUIEnvContext sysCtx = context.getAs(IUIEnvContext.class);
		final JFrame frame = Optional.ofNullable(sysCtx)
				.map(IUIEnvContext::getMainFrame)
				.orElse(null);
		final String appName =
				Optional.ofNullable(sysCtx)
						.map(IEnvContext::getAppName)
						.orElse(null);
		JOptionPane.showMessageDialog(frame, srcMessage, appName, optionPane);
	}

	@Override
	public boolean showConfirmBox(final String srcMessage) {
		final IUIEnvContext sysCtx = (IUIEnvContext) context.get(IUIEnvContext.class);
		JFrame frame = null;
		String appName = null;
		if (sysCtx != null) {
			frame = sysCtx.getMainFrame();
			appName = sysCtx.getAppName();
		}
		final int res = JOptionPane.showConfirmDialog(frame, srcMessage, appName, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		// Closing the dialog returns CLOSED_OPTION, which counts as no, just as NO_OPTION does.
		return res == JOptionPane.YES_OPTION;
	}

	@Override
	public int showConfirmBox(final String srcMessage, final int optionType) {
		final IUIEnvContext sysCtx = (IUIEnvContext) context.get(IUIEnvContext.class);
		JFrame frame = null;
		String appName = null;
		if (sysCtx != null) {
			frame = sysCtx.getMainFrame();
			appName = sysCtx.getAppName();
		}
		// Returns the raw JOptionPane result, such as YES_OPTION, NO_OPTION, CANCEL_OPTION or
		// CLOSED_OPTION, for the caller to interpret.
		return JOptionPane.showConfirmDialog(frame, srcMessage, appName, optionType);
	}
}
