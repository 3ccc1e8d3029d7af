/*
 * Wraps a caller-supplied IDescPanel in a scrollable dialog with Help, OK and Cancel buttons, and
 * passes the panel's edited value back through getResult and getResultList. The panel controls the
 * OK button by sending enableButtonOK through its update-controls listener. The constructor calls
 * updateControlsState once so that the initial state is applied. When the window first opens, the
 * panel's windowOpened decides whether the dialog stays open; a false result closes it with
 * DialogResult.Close. Exceptions in the handlers go to the context's IUIMessageHandler when both
 * the context and the handler exist, and are dropped otherwise.
 */
package msh.app.lib.ui.dlg;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import msh.app.lib.ui.IDescPanel;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IUIMessageHandler;
import msh.lib.ui.WebBrowserHelper;
import msh.lib.ui.WindowPersistState;
import msh.lib.ui.dlg.DialogResult;
import msh.lib.ui.dlg.DlgBase;
import msh.lib.ui.onlinehelp.OnlineHelp;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;

public class DlgDesc<T> extends DlgBase {
	private static final long serialVersionUID = 8239618663959668873L;
	/**
	 * Supplies the window title, the help URL, the enable state of OK and the result values.
	 */
	private final IDescPanel<T> descPanel;
	private final IContext context;
	private JPanel wndContentPane;
	private JButton wndButtonOK;
	private JScrollPane wndScrollPaneContent;
	private JLabel wndLabelDescription;


	public DlgDesc(IContext context, JFrame owner, IDescPanel<T> item) {
		super(owner);
		this.context = context;
		descPanel = item;

		setMinimumSize(new Dimension(300, 200));
		wndContentPane = new JPanel();
		setContentPane(wndContentPane);
		wndContentPane.setLayout(new BorderLayout(0, 0));

		// The placeholder text is never replaced here, and the label is hidden later in the
		// constructor.
		wndLabelDescription = new JLabel("[dynamic]");
		wndLabelDescription.setForeground(new Color(255, 255, 255));
		wndLabelDescription.setOpaque(true);
		wndContentPane.add(wndLabelDescription, BorderLayout.NORTH);

		JPanel centerPanel = new JPanel();
		wndContentPane.add(centerPanel, BorderLayout.CENTER);
		centerPanel.setLayout(new BorderLayout(0, 0));

		JPanel bottomPanel = new JPanel();
		centerPanel.add(bottomPanel, BorderLayout.SOUTH);
		bottomPanel.setLayout(new BorderLayout(0, 0));

		JPanel helpPanel = new JPanel();
		bottomPanel.add(helpPanel, BorderLayout.WEST);

		wndButtonHelp = new JButton("Help");
		wndButtonHelp.addActionListener(new ButtonHelpAction());
		wndButtonHelp.setVisible(true);
		wndButtonHelp.setMnemonic('h');
		helpPanel.add(wndButtonHelp);

		JPanel buttonsPanel = new JPanel();
		FlowLayout flowLayout = (FlowLayout) buttonsPanel.getLayout();
		flowLayout.setAlignment(FlowLayout.RIGHT);
		bottomPanel.add(buttonsPanel, BorderLayout.CENTER);

		JPanel okCancelPanel = new JPanel();
		buttonsPanel.add(okCancelPanel);
		okCancelPanel.setLayout(new GridLayout(1, 0, 5, 0));

		wndButtonOK = new JButton("OK");
		getRootPane().setDefaultButton(wndButtonOK);
		// OK stays disabled until the panel's listener reports that its input is acceptable.
		wndButtonOK.setEnabled(false);
		wndButtonOK.addActionListener(new ButtonOKAction());
		okCancelPanel.add(wndButtonOK);

		JButton wndButtonCancel = new JButton("Cancel");
		wndButtonCancel.addActionListener(new ButtonCancelAction());
		okCancelPanel.add(wndButtonCancel);

		wndScrollPaneContent = new JScrollPane();
		wndScrollPaneContent.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		wndScrollPaneContent.setBorder(null);
		centerPanel.add(wndScrollPaneContent, BorderLayout.CENTER);

		wndLabelDescription.setBackground(Color.DARK_GRAY);

		// This must be registered before the updateControlsState call below, or the initial state
		// would never reach the OK button.
		descPanel.addUpdateControlsListener(event -> wndButtonOK.setEnabled(event.enableButtonOK));

		// Only panels that are JPanels are placed in the scroll pane. Any other implementation
		// leaves the content area empty, but the title, the help URL and the results still come
		// from it.
		if (descPanel instanceof JPanel) {
			wndScrollPaneContent.setViewportView((JPanel) descPanel);
		}
		wndLabelDescription.setVisible(false);
		setTitle(descPanel.getWindowTitle());

		descPanel.updateControlsState();
		new WindowPersistState(context, this);
		// windowOpened fires once, when the dialog is first shown, so the panel can load data and
		// reject the dialog at that point.
		addWindowListener(new WindowOpenedEvent());
	}

	/**
	 * Declared after the constructor, but as a final field it is still assigned only once, inside
	 * the constructor.
	 */
	private final JButton wndButtonHelp;

	private final class ButtonHelpAction implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent ev) {
			try {
				OnlineHelpUrl onlineHelpUrl = descPanel.getHelpUrl();
				// getHelpUrl and the browser call both sit inside the try. A missing URL or a
				// browser failure therefore becomes a reported exception instead of escaping the
				// event thread.
				WebBrowserHelper.browseUrl(OnlineHelp.get(onlineHelpUrl));
			} catch (Exception ex) {
				// With no context or no registered handler, the exception is silently dropped.
				if (context != null) {
					IUIMessageHandler ui = context.get(IUIMessageHandler.class);
					if (ui != null) {
						ui.showException(ex);
					}
				}
			}
		}
	}

	private final class WindowOpenedEvent extends WindowAdapter {
		@Override
		public void windowOpened(WindowEvent ev) {
			try {
				boolean openResult = descPanel.windowOpened(ev);
				// False means the panel could not be prepared, so the dialog closes at once with
				// Close, not Cancel, and callers can tell the two apart.
				if (!openResult) {
					close(DialogResult.Close);
				}
			} catch (Exception ex) {
				if (context != null) {
					IUIMessageHandler ui = context.get(IUIMessageHandler.class);
					if (ui != null) {
						ui.showException(ex);
					}
				}
			}
		}
	}

	private final class ButtonCancelAction implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent ev) {
			try {
				close(DialogResult.Cancel);
			} catch (Exception ex) {
				if (context != null) {
					IUIMessageHandler ui = context.get(IUIMessageHandler.class);
					if (ui != null) {
						ui.showException(ex);
					}
				}
			}
		}
	}

	private final class ButtonOKAction implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent ev) {
			try {
				close(DialogResult.OK);
			} catch (Exception ex) {
				if (context != null) {
					IUIMessageHandler ui = context.get(IUIMessageHandler.class);
					if (ui != null) {
						ui.showException(ex);
					}
				}
			}
		}
	}

	/**
	 * Delegates to the panel at call time, so it reflects whatever the panel holds then; callers
	 * read it after checking that the dialog closed with OK.
	 */
	public T getResult() {
		return descPanel.getDesc();
	}

	/**
	 * The list form of getResult, also read live from the panel.
	 */
	public ArrayList<T> getResultList() {
		return descPanel.getDescList();
	}
}
