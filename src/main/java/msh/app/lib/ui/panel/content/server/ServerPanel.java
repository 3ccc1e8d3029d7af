/*
 * Shows a server's connection trace as timestamped HTML in a read-only editor pane. Each message
 * is appended to logBuilder, and the pane's whole text is then replaced with the builder's
 * contents, so the view always holds the full log since the last clearMessages. Plain strings
 * become one line each. Exceptions become a block with a red hint chosen from the RMI cause type.
 * Clicked links in the log are handed to WebBrowserHelper.
 */
package msh.app.lib.ui.panel.content.server;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.URL;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.ServerException;
import java.rmi.UnknownHostException;
import java.rmi.UnmarshalException;
import java.util.Date;
import java.util.Optional;

import javax.naming.AuthenticationException;
import javax.swing.GroupLayout;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import msh.lib.base.exceptions.MshException;
import msh.lib.base.helpers.DateHelper;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IServerDesc;
import msh.lib.base.iface.IUIMessageHandler;
import msh.lib.ui.WebBrowserHelper;
import msh.lib.ui.WebBrowserHelperException;
import msh.lib.ui.panel.AbstractContentPanel;

public class ServerPanel extends AbstractContentPanel {

	private static final long serialVersionUID = -4597114861704818609L;

	/** Connection trace log view */
	private JEditorPane wndTextArea;

	/**
	 * Holds the log as HTML and is never trimmed, so each new message re-renders everything
	 * appended before it.
	 */
	private StringBuilder logBuilder = new StringBuilder();

	private IServerDesc serverDesc;

	private IContext context;

	/**
	 * Constructor
	 */
	public ServerPanel(IContext context, IServerDesc desc) {
		this.context = context;
		this.serverDesc = desc;

		{
			setBackground(Color.WHITE);
		}

		JPanel panel_3 = new JPanel();
		panel_3.setOpaque(false);
		GroupLayout groupLayout = new GroupLayout(this);
		// The outer GroupLayout lets panel_3 fill the panel inside the container gaps, starting
		// from 430 by 278 and growing without limit.
		groupLayout.setHorizontalGroup(
				groupLayout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								groupLayout
										.createSequentialGroup()
										.addContainerGap()
										.addComponent(panel_3, GroupLayout.DEFAULT_SIZE, 430, Short.MAX_VALUE)
										.addContainerGap()));
		groupLayout.setVerticalGroup(
				groupLayout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								GroupLayout.Alignment.TRAILING,
								groupLayout
										.createSequentialGroup()
										.addContainerGap()
										.addComponent(panel_3, GroupLayout.DEFAULT_SIZE, 278, Short.MAX_VALUE)
										.addContainerGap()));

		GridBagLayout gbl_panel_3 = new GridBagLayout();
		gbl_panel_3.columnWidths = new int[] { 0, 0 };
		gbl_panel_3.rowHeights = new int[] { 0, 0, 0 };
		// There is one column that takes all extra width. Row 0, the header, has weight 0 and row
		// 1, the log, has weight 1, so extra height goes only to the log.
		gbl_panel_3.columnWeights = new double[] { 1.0, Double.MIN_VALUE };
		gbl_panel_3.rowWeights = new double[] { 0.0, 1.0, Double.MIN_VALUE };
		panel_3.setLayout(gbl_panel_3);

		JPanel panel_2 = new JPanel();
		GridBagConstraints gbc_panel_2 = new GridBagConstraints();
		gbc_panel_2.fill = GridBagConstraints.BOTH;
		gbc_panel_2.insets = new Insets(0, 0, 5, 0);
		gbc_panel_2.gridx = 0;
		gbc_panel_2.gridy = 0;
		panel_3.add(panel_2, gbc_panel_2);
		FlowLayout flowLayout_1 = (FlowLayout) panel_2.getLayout();
		flowLayout_1.setAlignment(FlowLayout.LEFT);
		flowLayout_1.setVgap(2);
		// A one-pixel grey bottom border separates the header from the log below it.
		panel_2.setBorder(new MatteBorder(0, 0, 1, 0, new Color(192, 192, 192)));

		JLabel lblServerConnectionTrace = new JLabel("Server connection trace");
		lblServerConnectionTrace.setForeground(Color.DARK_GRAY);
		lblServerConnectionTrace.setFont(new Font("Dialog", Font.BOLD, 12));
		panel_2.add(lblServerConnectionTrace);

		JScrollPane scrollPane = new JScrollPane();
		GridBagConstraints gbc_scrollPane = new GridBagConstraints();
		gbc_scrollPane.fill = GridBagConstraints.BOTH;
		gbc_scrollPane.gridx = 0;
		gbc_scrollPane.gridy = 1;
		panel_3.add(scrollPane, gbc_scrollPane);
		scrollPane.setOpaque(false);
		scrollPane.setBorder(new EmptyBorder(0, 10, 0, 0));

		wndTextArea = new JEditorPane();
		wndTextArea.setCaretColor(Color.BLACK);
		wndTextArea.setForeground(Color.BLACK);
		wndTextArea.setBackground(Color.WHITE);
		// Swing's HTML pane fires hyperlink events only while it is not editable, so the listener
		// added below depends on this.
		wndTextArea.setEditable(false);
		wndTextArea.addHyperlinkListener(new HyperlinkListenerImplementation());
		// The HTML content type makes the BR, B and font tags written into the log render as
		// markup.
		wndTextArea.setContentType("text/html");
		scrollPane.setViewportView(wndTextArea);
		setLayout(groupLayout);

		// Every later entry is appended after this opening font tag, so it sets the face and size
		// of the whole log.
		logBuilder.append("<font face=\"courier-new\" size=\"3\">");
	}

	@Override
	public String getTitle() {
		return "%s : %d".formatted(serverDesc.getAddress(), serverDesc.getPort());
	}

	/**
	 * Adds error message to wndTextArea
	 *
	 * @param e Message to add
	 */
	public void addMessage(MshException e) {
		String date = DateHelper.getDateFormat(new Date(), "HH:mm:ss.SSS");
		logBuilder.append(String.format("[%s] Error occurred!<BR><BR>", date));
		logBuilder.append("<B>Below is information about connection problems:</B><BR>");

		/*
		 * There are some excepions to check, don't delete code below, don't replace by
		 * switch statement
		 */

		String errorMessage = Optional.ofNullable(e.getCause())
				.map(Throwable::getMessage)
				.map(message -> message.replaceAll("\\n\\t", "<BR>"))
				.orElse(e.getMessage());

		// errorMessage starts as the cause's message, with each newline-tab turned into a line
		// break, or as the exception's own message when there is no cause. For example, a cause
		// message of "a", newline, tab, "b" gives "a<BR>b". The checks below replace it with a
		// hint for known RMI causes.
		if (e.getCause() instanceof UnknownHostException) {
			errorMessage = "Unknown host, please verify server address.";
		} else if (e.getCause() instanceof java.rmi.NoSuchObjectException) {
			errorMessage = "Please verify if port number is correct.";
		} else if (e.getCause() instanceof java.rmi.ServerException) {
			ServerException serverExc = (ServerException) e.getCause();
			// UnmarshalException extends RemoteException, so it must be tested first; otherwise it
			// would fall into the RemoteException branch and lose the version hint.
			if (serverExc.detail instanceof java.rmi.UnmarshalException) {
				errorMessage = "Error occurred probably because server module is in different version "
						+ "than desktop module. Please verify.";
			} else if (serverExc.detail instanceof java.rmi.RemoteException) {
				RemoteException remoteExc = (RemoteException) serverExc.detail;
				if (remoteExc.detail instanceof AuthenticationException) {
					// RemoteException.getCause() returns its detail, so this shows the
					// AuthenticationException's own message.
					errorMessage = remoteExc.getCause().getMessage();
				}
			}
		}

		// The chosen hint is shown in red, followed by the full exception message after a blank
		// line.
		logBuilder.append(String.format("<font color=red>%s</font>", errorMessage));
		logBuilder.append("<BR><BR>");
		logBuilder.append(e.getMessage());

		// Replacing the whole text on every call keeps the view identical to logBuilder.
		wndTextArea.setText(logBuilder.toString());
	}

	/**
	 * 
	 * Implementation of hyperlink listener. Hyperlink listener has to open url on
	 * action
	 */
	private final class HyperlinkListenerImplementation implements HyperlinkListener {
		@Override
		public void hyperlinkUpdate(HyperlinkEvent ev) {
			try {
				// Only click events open the URL; hover events (ENTERED, EXITED) are ignored.
				if (ev.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
					URL url = ev.getURL();
					WebBrowserHelper.browseUrl(url.toString());
				}
			} catch (WebBrowserHelperException ex) {
				// A browser failure is shown through the context's IUIMessageHandler instead of
				// propagating out of the Swing event.
				IUIMessageHandler msgHandler = context.get(IUIMessageHandler.class);
				msgHandler.showException(ex);
			}
		}
	}

	/**
	 * Adds message to wndTextArea
	 *
	 * @param s Message to add
	 */
	public void addMessage(String s) {
		String date = DateHelper.getDateFormat(new Date(), "HH:mm:ss.SSS");
		// Each plain message becomes one line stamped with hours, minutes, seconds and
		// milliseconds.
		logBuilder.append(String.format("[%s] %s<BR>", date, s));
		wndTextArea.setText(logBuilder.toString());
	}

	/**
	 * Clears message
	 */
	public void clearMessages() {
		// Starts a fresh builder with its own opening font tag, and the pane stays blank until the
		// next message re-renders from that builder.
		logBuilder = new StringBuilder();
		logBuilder.append("<font size=3 face=arial>");
		wndTextArea.setText("");
	}

	@Override
	public void update() throws Exception {

	}

}
