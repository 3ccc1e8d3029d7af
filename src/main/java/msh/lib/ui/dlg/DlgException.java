/*
 * Shows an exception in a modal dialog: the message as a heading, the description with the
 * exception's message and class name below, and buttons to copy a full report with stack trace or
 * to close. Callers use the static showDialog overloads, which find the owner frame and
 * application name in the context, build the dialog, block until it closes and then dispose it.
 * The dialog's size is saved to user Preferences on closing and restored when the next one is
 * built.
 */
package msh.lib.ui.dlg;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.prefs.Preferences;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import msh.lib.base.helpers.StringHelper;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IEnvContext;
import msh.lib.base.iface.IUIEnvContext;

public class DlgException extends DlgBase {
	private static final long serialVersionUID = 1529113340649522435L;

	/**
	 * The node is keyed by the class name, so all instances share one stored width and height.
	 */
	private Preferences thisPreferences = Preferences.userRoot().node(this.getClass().getName());
	private JButton wndButtonClose;
	private String thisClipboardMessage = null;

	private DlgException(JFrame owner, Exception ex, String appName, String message, String description) {
		super(owner);
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent we) {
				try {
					// Preferences failure is not critical
					DlgException.this.thisPreferences.putInt("width", DlgException.this.getSize().width);
					DlgException.this.thisPreferences.putInt("height", DlgException.this.getSize().height);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void windowOpened(WindowEvent we) {
			}
		});
		this.setMinimumSize(new Dimension(300, 220));
		this.setPreferredSize(new Dimension(450, 300));

		this.setTitle(String.format("%s - Error", appName));
		this.setBounds(100, 100, 324, 232);
		this.getContentPane().setLayout(new BorderLayout(0, 0));

		// Trailing periods go through StringHelper.trimRight and one period is appended, so the
		// heading ends with ".".
		message = StringHelper.trimRight(message, ".");
		message += ".";

		// The one-cell table with cellpadding 10 pads the heading inside the label's opaque
		// text-field background.
		JLabel wndLabelMainDesc = new JLabel(String.format("<html><table cellpadding=10><tr><td>%s</td></tr></table></html>", message));
		wndLabelMainDesc.setOpaque(true);
		this.getContentPane().add(wndLabelMainDesc, BorderLayout.NORTH);

		wndLabelMainDesc.setBackground(UIManager.getColor("TextField.background"));

		JPanel panel = new JPanel();
		this.getContentPane().add(panel, BorderLayout.CENTER);
		panel.setLayout(new BorderLayout(0, 0));

		JPanel buttonPanel = new JPanel();
		FlowLayout flowLayout = (FlowLayout)buttonPanel.getLayout();
		flowLayout.setAlignment(FlowLayout.RIGHT);
		panel.add(buttonPanel, BorderLayout.SOUTH);

		JButton wndButtonCopyToClipboard = new JButton("Copy to clipboard");
		wndButtonCopyToClipboard.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionevent) {
				try {
					// The report is built at the end of the constructor, before the button can be
					// clicked; without a system clipboard the HeadlessException is only printed.
					StringSelection ss = new StringSelection(DlgException.this.thisClipboardMessage);
					Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
					cb.setContents(ss, ss);
				} catch (HeadlessException e) {
					e.printStackTrace();
				}
			}
		});
		wndButtonCopyToClipboard.setMnemonic('C');
		buttonPanel.add(wndButtonCopyToClipboard);

		JPanel closePanel = new JPanel();
		buttonPanel.add(closePanel);
		closePanel.setLayout(new GridLayout(1, 0, 5, 0));

		this.wndButtonClose = new JButton("Close");
		this.wndButtonClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionevent) {
				try {
					DlgException.this.close(DialogResult.Close);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		closePanel.add(this.wndButtonClose);
		this.wndButtonClose.setMaximumSize(new Dimension(0, 0));

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBorder(null);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		panel.add(scrollPane, BorderLayout.CENTER);

		JPanel detailsPanel = new JPanel();
		scrollPane.setViewportView(detailsPanel);

		String detailedMsg = String.format("<html>%s<br><br><br><hr><br>Details:<br>%s<br>%s</html>",
				description
				, ex.getMessage()
				, ex.getClass().getName());

		// With an empty description the description block and separator are left out and only the
		// details remain.
		if (description.isEmpty()) {
			detailedMsg = String.format("<html>Details:<br>%s<br>%s</html>",
					ex.getMessage()
					, ex.getClass().getName());
		}
		JLabel wndLabelDesc = new JLabel(detailedMsg);
		wndLabelDesc.setVerticalAlignment(SwingConstants.TOP);

		GroupLayout detailsLayout = new GroupLayout(detailsPanel);
		detailsLayout.setHorizontalGroup(
				detailsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(detailsLayout.createSequentialGroup()
				.addGap(43)
				.addComponent(wndLabelDesc, GroupLayout.DEFAULT_SIZE, 1, Short.MAX_VALUE)
				.addContainerGap()));
		detailsLayout.setVerticalGroup(
				detailsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(detailsLayout.createSequentialGroup()
				.addContainerGap()
				.addComponent(wndLabelDesc, GroupLayout.DEFAULT_SIZE, 1, Short.MAX_VALUE)
				.addContainerGap()));
		detailsPanel.setLayout(detailsLayout);
		// Enter activates Close through the root pane's default button.
		this.getRootPane().setDefaultButton(this.wndButtonClose);

		Writer result = new StringWriter();
		PrintWriter printWriter = new PrintWriter(result);
		ex.printStackTrace(printWriter);

		// Report lines are separated by CRLF: heading, description, exception message, class name,
		// then "Stack:" and the full printStackTrace output.
		this.thisClipboardMessage = String.format("%s\r\n%s\r\nDetails:\r\n%s\r\n%s\r\nStack:\r\n%s"
				, message
				, description
				, ex.getMessage()
				, ex.getClass().getName()
				, result.toString());

		// This size replaces the earlier setBounds; 330 by 240 is used until a size has been
		// saved, and null centres the dialog on the screen.
		this.setSize(new Dimension(this.thisPreferences.getInt("width", 330), this.thisPreferences.getInt("height", 240)));
		this.setLocationRelativeTo(null);
	}

	/**
	 * Show a dialog with the given exception and name and description
	 */
	public static void showDialog(IContext context, Exception e) {
		// Uses "Error" as the heading and an empty description.
		showDialog(context, e, "Error", "");
	}

	/**
	 * Show a dialog with the given exception and name and description
	 */
	public static void showDialog(IContext context, Exception e, String msg) {
		showDialog(context, e, msg, "");
	}

	/**
	 * Show a dialog with the given exception and name and description
	 */
	public static void showDialog(IContext context, Exception e, String msg, String description) {
		String appName = "";
		JFrame mainFrame = null;

		// An IUIEnvContext supplies both name and owner frame; without it an IEnvContext supplies
		// only the name, and with neither the name stays empty and the dialog has no owner.
		if (context != null) {
			IUIEnvContext uiEnv = (IUIEnvContext)context.get(IUIEnvContext.class);
			if (uiEnv != null) {
				appName = uiEnv.getAppName();
				mainFrame = uiEnv.getMainFrame();
			} else {
				IEnvContext env = (IEnvContext)context.get(IEnvContext.class);
				if (env != null) {
					appName = env.getAppName();
				}
			}
		}

		DlgException dlg = null;
		// If building or showing fails, a plain JOptionPane error with the message is shown
		// instead; the finally block disposes the dialog whether or not it was shown.
		try {
			dlg = new DlgException(mainFrame, e, appName, msg, description);
			dlg.showDialog();
		} catch (Exception ex) {
			ex.printStackTrace();

			JOptionPane.showMessageDialog(mainFrame, msg, appName, JOptionPane.ERROR_MESSAGE);
		} finally {
			if (dlg != null) {
				dlg.dispose();
			}
		}
	}
}
