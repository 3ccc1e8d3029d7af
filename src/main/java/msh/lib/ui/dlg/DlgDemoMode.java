/*
 * Builds a modal notice about demo mode. It has an HTML text, a link to the online help and one OK
 * button. The link opens the help page in the system browser, and a failure to open it is shown in
 * an error dialog. The title comes from the application name that the context supplies.
 */
package msh.lib.ui.dlg;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;

import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IEnvContext;
import msh.lib.ui.WebBrowserHelper;
import msh.lib.ui.WebBrowserHelperException;
import msh.lib.ui.onlinehelp.OnlineHelp;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;

/**
 * Notice shown before a rule is added or cloned while the server runs without a licence.
 */
public class DlgDemoMode extends DlgBase {
	private static final long serialVersionUID = 2017562240518117406L;

	/**
	 * Only the single link in the text is a hyperlink, and its href is never read.
	 */
	static final String TEXT = "<html><body style='font-family:sans-serif'>"
			+ "<p><b>The server runs in demo mode.</b></p>"
			+ "<p>The rules work as in the full version, but the subjects of processed messages and "
			+ "auto replies are shuffled until a licence is installed.</p>"
			+ "<p><a href='demo-mode'>More about demo mode</a></p>"
			+ "</body></html>";

	public DlgDemoMode(JFrame owner, IContext context) {
		super(owner);
		this.context = context;

		setBounds(100, 100, 480, 240);

		JEditorPane wndEditor = new JEditorPane("text/html", TEXT);
		// A non-opaque pane lets the dialog's own background show behind the text.
		wndEditor.setOpaque(false);
		// The pane is read-only, which it must be for Swing to deliver link activations to the
		// listener.
		wndEditor.setEditable(false);
		wndEditor.addHyperlinkListener(ev -> {
			// Only clicks pass this check, so hovering over the link does nothing.
			if (ev.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
				try {
					// The help address comes from OnlineHelp, whatever link was activated.
					WebBrowserHelper.browseUrl(OnlineHelp.get(OnlineHelpUrl.DEMO_MODE_WINDOW));
				} catch (WebBrowserHelperException e) {
					DlgMshException.showDialog(context, e);
				}
			}
		});
		this.contentPanel.add(wndEditor, BorderLayout.CENTER);

		JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton wndButtonOK = new JButton("OK");
		wndButtonOK.addActionListener(e -> close(DialogResult.OK));
		buttonPane.add(wndButtonOK);
		// As the default button, OK also responds to the Enter key.
		getRootPane().setDefaultButton(wndButtonOK);
		this.getContentPane().add(buttonPane, BorderLayout.SOUTH);

		setTitle(context.get(IEnvContext.class).getAppName());
		// This runs after setBounds, so it keeps the 480 by 240 size but centres the dialog over
		// its owner.
		setLocationRelativeTo(owner);
	}
}
