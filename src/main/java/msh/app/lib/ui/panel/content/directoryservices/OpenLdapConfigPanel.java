/*
 * Edits OpenLDAP connection settings in a form of seven text fields and an SSL checkbox. The form
 * is pre-filled from a given config and read back as a new OpenLdapConfig by getDirectoryConfig.
 * The constructor must build the components before it pre-fills them and attaches listeners. After
 * that, every text change or checkbox toggle sends CmdDirty through the CommandsDispatcher. The
 * optional Test Connection button hands a config snapshot to the tester on a SwingWorker and
 * reports through the context's IUIMessageHandler, while Update Directory Cache dispatches
 * CmdUpdateDirectoryServiceCache.
 */
package msh.app.lib.ui.panel.content.directoryservices;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import lombok.extern.slf4j.Slf4j;

import msh.app.lib.directoryservice.DirectoryConnectionResult;
import msh.app.lib.directoryservice.DirectoryConnectionTester;
import msh.app.lib.directoryservice.config.DirectoryConfig;
import msh.app.lib.directoryservice.config.OpenLdapConfig;
import msh.app.lib.ui.commands.CmdDirty;
import msh.app.lib.ui.commands.CmdUpdateDirectoryServiceCache;
import msh.lib.base.dispatcher.CommandsDispatcher;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IUIMessageHandler;
import msh.lib.ui.helper.UiHelper;

@Slf4j
public class OpenLdapConfigPanel extends DirectoryConfigPanel {
	/**
	 * Standard LDAP and LDAPS ports, used as the initial port text, as the fallback for an
	 * unparsable port, and as the two values the SSL checkbox switches between.
	 */
	private static final int DEFAULT_LDAP_PORT = 389;
	private static final int DEFAULT_LDAPS_PORT = 636;

	private final IContext context;
	private final DirectoryConnectionTester connectionTester;

	private JPanel wndPanel;
	private JTextField wndFieldHost;
	private JTextField wndFieldPort;
	private JTextField wndFieldBindDn;
	private JPasswordField wndFieldPassword;
	private JTextField wndFieldBaseDn;
	private JTextField wndFieldUserSearchBase;
	private JTextField wndFieldGroupSearchBase;
	private JCheckBox wndCheckBoxUseSsl;

	/**
	 * directoryConfig may be null, which keeps the setup defaults: empty fields, port 389 and SSL
	 * off. connectionTester may be null, which leaves out the test button.
	 */
	public OpenLdapConfigPanel(IContext context, OpenLdapConfig directoryConfig, DirectoryConnectionTester connectionTester) {
		this.context = context;
		this.connectionTester = connectionTester;
		$$$setupUI$$$();

		if (directoryConfig != null) {
			wndFieldHost.setText(directoryConfig.getHost());
			wndFieldPort.setText(String.valueOf(directoryConfig.getPort()));
			wndFieldBindDn.setText(directoryConfig.getBindDn());
			wndFieldPassword.setText(directoryConfig.getPassword());
			wndFieldBaseDn.setText(directoryConfig.getBaseDn());
			wndFieldUserSearchBase.setText(directoryConfig.getUserSearchBase());
			wndFieldGroupSearchBase.setText(directoryConfig.getGroupSearchBase());
			wndCheckBoxUseSsl.setSelected(directoryConfig.isUseSsl());
		}

		// Listeners are attached only after pre-filling, so loading an existing config does not
		// mark the panel dirty.
		wndCheckBoxUseSsl.addActionListener(e -> {
			// Only a blank or default port follows the checkbox. With "389", ticking SSL gives
			// "636" and unticking gives "389" again, while a custom port such as "1389" is kept.
			// The setText also fires the document listener below.
			if (wndFieldPort.getText().isBlank() || wndFieldPort.getText().equals(String.valueOf(DEFAULT_LDAP_PORT)) || wndFieldPort.getText().equals(String.valueOf(DEFAULT_LDAPS_PORT)))
				wndFieldPort.setText(String.valueOf(wndCheckBoxUseSsl.isSelected() ? DEFAULT_LDAPS_PORT : DEFAULT_LDAP_PORT));
			sendDirty();
		});

		// One shared listener sends every insert, removal or attribute change in any text field,
		// the password included, to sendDirty.
		DocumentListener dirtyListener = new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				sendDirty();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				sendDirty();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				sendDirty();
			}
		};
		wndFieldHost.getDocument().addDocumentListener(dirtyListener);
		wndFieldPort.getDocument().addDocumentListener(dirtyListener);
		wndFieldBindDn.getDocument().addDocumentListener(dirtyListener);
		wndFieldPassword.getDocument().addDocumentListener(dirtyListener);
		wndFieldBaseDn.getDocument().addDocumentListener(dirtyListener);
		wndFieldUserSearchBase.getDocument().addDocumentListener(dirtyListener);
		wndFieldGroupSearchBase.getDocument().addDocumentListener(dirtyListener);
	}

	/**
	 * Dispatcher failures are logged and swallowed, so a broken command path does not abort an
	 * edit or the checkbox handler.
	 */
	private void sendDirty() {
		try {
			CommandsDispatcher.getInstance().sendCommand(new CmdDirty());
		} catch (Exception e) {
			log.warn("Failed to send dirty command: {}", e.getMessage(), e);
		}
	}

	private void $$$setupUI$$$() {
		createUIComponents();
		// Eleven rows are used: fields in rows 0 to 6, checkbox 7, test button 8, cache button 9
		// and the vertical spacer 10. The three columns hold the label, the field and a growing
		// spacer.
		wndPanel.setLayout(new GridLayoutManager(11, 3, new Insets(5, 0, 5, 0), -1, -1));
		wndPanel.setOpaque(false);

		int row = 0;

		addLabeledField(row++, "Host:", wndFieldHost = new JTextField());
		addLabeledField(row++, "Port:", wndFieldPort = new JTextField(String.valueOf(DEFAULT_LDAP_PORT)));
		addLabeledField(row++, "Bind DN:", wndFieldBindDn = new JTextField());
		addPasswordField(row++, "Password:", wndFieldPassword = new JPasswordField());
		addLabeledField(row++, "Base DN:", wndFieldBaseDn = new JTextField());
		addLabeledField(row++, "User Search Base:", wndFieldUserSearchBase = new JTextField());
		addLabeledField(row++, "Group Search Base:", wndFieldGroupSearchBase = new JTextField());
		wndCheckBoxUseSsl = new JCheckBox("Use SSL (LDAPS)");
		wndPanel.add(wndCheckBoxUseSsl, new GridConstraints(row++, 1, 1, 1, GridConstraints.ANCHOR_WEST,
				GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED,
				null, null, null, 0, false));

		if (Objects.nonNull(connectionTester)) {
			JButton wndButtonTestConnection = new JButton("Test Connection");
			wndButtonTestConnection.addActionListener(e -> runConnectionTest(wndButtonTestConnection));
			wndPanel.add(wndButtonTestConnection, new GridConstraints(row, 1, 1, 1, GridConstraints.ANCHOR_WEST,
					GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED,
					null, null, null, 0, false));
		}
		// the test button's row stays reserved even without a connection tester
		row++;

		JButton wndButtonUpdateCache = new JButton("Update Directory Cache");
		// Sends the cache refresh command, then tells the user it was triggered. The whole action
		// is wrapped by UiHelper.catchWithUI with the context.
		wndButtonUpdateCache.addActionListener(UiHelper.catchWithUI(context, e -> {
			CommandsDispatcher.getInstance().sendCommand(new CmdUpdateDirectoryServiceCache());
			context.getAs(IUIMessageHandler.class).showInformationMessage("Directory service cache update triggered. Depending on connection speed and the size of users, groups and domains in OpenLDAP, attributes may take a moment to appear.");
		}));
		wndPanel.add(wndButtonUpdateCache, new GridConstraints(row++, 1, 1, 1, GridConstraints.ANCHOR_WEST,
				GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED,
				null, null, null, 0, false));

		// Placed in the last row across all three columns with a vertical grow policy, it takes
		// the spare height and keeps the form rows at the top.
		Spacer verticalSpacer = new Spacer();
		wndPanel.add(verticalSpacer, new GridConstraints(row, 0, 1, 3, GridConstraints.ANCHOR_CENTER,
				GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_WANT_GROW,
				null, null, null, 0, false));
	}

	/**
	 * Disables the button until the test finishes, so this button cannot start a second test
	 * meanwhile. The config is read on the event thread before the worker starts, because the
	 * Swing fields are read there.
	 */
	private void runConnectionTest(JButton btn) {
		btn.setEnabled(false);
		DirectoryConfig config = getDirectoryConfig();

		new SwingWorker<DirectoryConnectionResult, Void>() {
			@Override
			protected DirectoryConnectionResult doInBackground() {
				// Runs off the event thread, so a slow or unreachable server does not freeze the
				// UI.
				return connectionTester.test(config);
			}

			@Override
			protected void done() {
				try {
					DirectoryConnectionResult response = get();
					if (response.success())
						context.getAs(IUIMessageHandler.class).showInformationMessage(response.message());
					else
						context.getAs(IUIMessageHandler.class).showErrorMessage(response.message());
				} catch (InterruptedException ex) {
					// Only restores the interrupt flag; no message is shown.
					Thread.currentThread().interrupt();
				} catch (ExecutionException ex) {
					context.getAs(IUIMessageHandler.class).showException(ex);
				} finally {
					btn.setEnabled(true);
				}
			}
		}.execute();
	}

	/**
	 * Lays out one form row. Column 0 holds a right-aligned label with preferred width 140, column
	 * 1 the field with preferred width 250 that may shrink or grow, and column 2 a spacer that
	 * takes extra width.
	 */
	private void addLabeledField(int row, String labelText, JTextField field) {
		JLabel label = new JLabel(labelText);
		label.setHorizontalAlignment(SwingConstants.RIGHT);

		wndPanel.add(label, new GridConstraints(row, 0, 1, 1, GridConstraints.ANCHOR_EAST,
				GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED,
				null, new Dimension(140, -1), null, 0, false));

		wndPanel.add(field, new GridConstraints(row, 1, 1, 1, GridConstraints.ANCHOR_WEST,
				GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED,
				null, new Dimension(250, -1), null, 0, false));

		wndPanel.add(new Spacer(), new GridConstraints(row, 2, 1, 1, GridConstraints.ANCHOR_CENTER,
				GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, 1,
				null, null, null, 0, false));
	}

	/**
	 * Builds the same three-column row as addLabeledField, for the password field.
	 */
	private void addPasswordField(int row, String labelText, JPasswordField field) {
		JLabel label = new JLabel(labelText);
		label.setHorizontalAlignment(SwingConstants.RIGHT);

		wndPanel.add(label, new GridConstraints(row, 0, 1, 1, GridConstraints.ANCHOR_EAST,
				GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED,
				null, new Dimension(140, -1), null, 0, false));

		wndPanel.add(field, new GridConstraints(row, 1, 1, 1, GridConstraints.ANCHOR_WEST,
				GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED,
				null, new Dimension(250, -1), null, 0, false));

		wndPanel.add(new Spacer(), new GridConstraints(row, 2, 1, 1, GridConstraints.ANCHOR_CENTER,
				GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, 1,
				null, null, null, 0, false));
	}

	public JComponent $$$getRootComponent$$$() {
		return wndPanel;
	}

	/**
	 * Creates the inner root panel and adds it to this panel. It must run before setLayout, which
	 * targets wndPanel.
	 */
	private void createUIComponents() {
		wndPanel = new JPanel();
		this.add(wndPanel);
	}

	@Override
	public DirectoryConfig getDirectoryConfig() {
		String portText = wndFieldPort.getText().trim();
		int port;

		try {
			port = Integer.parseInt(portText);
		} catch (NumberFormatException e) {
			// Any text that parseInt rejects, such as blank or "abc", falls back to the default
			// for the SSL state: blank with SSL ticked yields 636, and without it 389.
			port = wndCheckBoxUseSsl.isSelected() ? DEFAULT_LDAPS_PORT : DEFAULT_LDAP_PORT;
		}

		return new OpenLdapConfig(
				wndFieldHost.getText().trim(),
				port,
				wndFieldBindDn.getText().trim(),
				new String(wndFieldPassword.getPassword()),
				wndFieldBaseDn.getText().trim(),
				wndFieldUserSearchBase.getText().trim(),
				wndFieldGroupSearchBase.getText().trim(),
				wndCheckBoxUseSsl.isSelected()
		);
	}
}
