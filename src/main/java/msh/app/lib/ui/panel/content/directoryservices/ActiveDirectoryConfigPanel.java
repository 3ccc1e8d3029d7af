/*
 * Shows an editable form for Active Directory connection settings and turns its contents back into
 * an ActiveDirectoryConfig on request. The constructor builds the grid, fills it from a given
 * config, and only then attaches listeners, so later edits, SSL toggles and port rewrites each
 * send a CmdDirty through the command dispatcher. A Test Connection button is added only when a
 * tester is supplied; it snapshots the form and runs the tester on a SwingWorker. An Update
 * Directory Cache button dispatches a cache refresh command and then shows a notice.
 */
package msh.app.lib.ui.panel.content.directoryservices;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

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
import msh.app.lib.directoryservice.config.ActiveDirectoryConfig;
import msh.app.lib.directoryservice.config.DirectoryConfig;
import msh.app.lib.ui.commands.CmdDirty;
import msh.app.lib.ui.commands.CmdUpdateDirectoryServiceCache;
import msh.lib.base.dispatcher.CommandsDispatcher;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IUIMessageHandler;
import msh.lib.ui.helper.UiHelper;

@Slf4j
public class ActiveDirectoryConfigPanel extends DirectoryConfigPanel {

    /**
     * Port set when SSL is off, and one of the values the SSL toggle treats as replaceable; also
     * the parse fallback when the checkbox is clear.
     */
    private static final int DEFAULT_LDAP_PORT = 389;
    /**
     * SSL counterpart of DEFAULT_LDAP_PORT, used by the toggle and by the parse fallback when the
     * checkbox is selected.
     */
    private static final int DEFAULT_LDAPS_PORT = 636;
    /**
     * Source of the message handler used for test results, the cache notice and errors.
     */
    private final IContext context;
    /**
     * May be null; when it is, no Test Connection button is added and runConnectionTest cannot be
     * reached from this form.
     */
    private final DirectoryConnectionTester connectionTester;
    /**
     * Inner panel that holds the whole grid; it is itself added to this panel and is what
     * $$$getRootComponent$$$ returns.
     */
    private JPanel wndPanel;
    private JTextField wndFieldHost;
    private JTextField wndFieldPort;
    private JTextField wndFieldUsername;
    private JPasswordField wndFieldPassword;
    private JTextField wndFieldBaseDn;
    private JTextField wndFieldUserSearchBase;
    private JTextField wndFieldGroupSearchBase;
    private JCheckBox wndCheckBoxUseSsl;

    /**
     * directoryConfig may be null, in which case the fields keep the values set in $$$setupUI$$$,
     * such as port 389 and an unchecked SSL box.
     */
    public ActiveDirectoryConfigPanel(final IContext context, ActiveDirectoryConfig directoryConfig, final DirectoryConnectionTester connectionTester) {
        this.context = context;
        this.connectionTester = connectionTester;

        // Must run first because it creates every field; the setText calls below would otherwise
        // hit null fields.
        $$$setupUI$$$();

        if (directoryConfig != null) {
            wndFieldHost.setText(directoryConfig.getHost());
            wndFieldPort.setText(String.valueOf(directoryConfig.getPort()));
            wndFieldUsername.setText(directoryConfig.getUsername());
            wndFieldPassword.setText(directoryConfig.getPassword());
            wndFieldBaseDn.setText(directoryConfig.getBaseDn());
            wndFieldUserSearchBase.setText(directoryConfig.getUserSearchBase());
            wndFieldGroupSearchBase.setText(directoryConfig.getGroupSearchBase());
            wndCheckBoxUseSsl.setSelected(directoryConfig.isUseSsl());
        }

        // When checkbox is toggled, update port if it's default
        wndCheckBoxUseSsl.addActionListener(e -> {
            // Only a blank port or one of the two default ports is replaced, so a custom value
            // such as 3269 survives the toggle; 389 becomes 636 when SSL is checked, and 636
            // becomes 389 when it is cleared.
            if (wndFieldPort.getText().isBlank() ||
                wndFieldPort.getText().equals(String.valueOf(DEFAULT_LDAP_PORT)) ||
                wndFieldPort.getText().equals(String.valueOf(DEFAULT_LDAPS_PORT))) {
                // Writing the port also fires the document listener, so one toggle can send dirty
                // more than once; the explicit sendDirty below covers toggles that leave the port
                // untouched.
                wndFieldPort.setText(String.valueOf(wndCheckBoxUseSsl.isSelected() ? DEFAULT_LDAPS_PORT : DEFAULT_LDAP_PORT));
            }
            sendDirty();
        });

        // One shared listener marks the form dirty on any insertion, removal or attribute change
        // in the text documents; the checkbox is not covered here and relies on its own action
        // listener.
        DocumentListener dirtyListener = new DocumentListener() {
            @Override
            public void insertUpdate(final DocumentEvent e) {
                sendDirty();
            }

            @Override
            public void removeUpdate(final DocumentEvent e) {
                sendDirty();
            }

            @Override
            public void changedUpdate(final DocumentEvent e) {
                sendDirty();
            }
        };

        // Listeners are attached only after the fields were filled from the config, so populating
        // the form does not send CmdDirty.
        wndFieldHost.getDocument().addDocumentListener(dirtyListener);
        wndFieldPort.getDocument().addDocumentListener(dirtyListener);
        wndFieldUsername.getDocument().addDocumentListener(dirtyListener);
        wndFieldPassword.getDocument().addDocumentListener(dirtyListener);
        wndFieldBaseDn.getDocument().addDocumentListener(dirtyListener);
        wndFieldUserSearchBase.getDocument().addDocumentListener(dirtyListener);
        wndFieldGroupSearchBase.getDocument().addDocumentListener(dirtyListener);
    }

    /**
     * Dispatcher failures are logged and swallowed, so a failed dispatch cannot interrupt typing
     * or toggling in the form.
     */
    private void sendDirty() {
        try {
            CommandsDispatcher.getInstance().sendCommand(new CmdDirty());
        } catch (Exception e) {
            log.warn("Failed to send dirty command: {}", e.getMessage(), e);
        }
    }

    private void $$$setupUI$$$() {
        // Creates wndPanel and adds it to this panel; this has to precede setLayout, which would
        // otherwise act on a null panel.
        createUIComponents();
        // Eleven rows by three columns: rows 0 to 6 hold the labelled fields, 7 the SSL box, 8 the
        // optional test button, 9 the cache button and 10 a vertical spacer that takes extra
        // height so everything stays at the top.
        wndPanel.setLayout(new GridLayoutManager(11, 3, new Insets(5, 0, 5, 0), -1, -1));
        wndPanel.setOpaque(false);

        addLabeledField(0, "Host:", wndFieldHost = new JTextField());
        // The port starts at the plain LDAP default; the constructor overwrites it when a config
        // is given.
        addLabeledField(1, "Port:", wndFieldPort = new JTextField(String.valueOf(DEFAULT_LDAP_PORT)));
        addLabeledField(2, "Username:", wndFieldUsername = new JTextField());
        addPasswordField(3, "Password:", wndFieldPassword = new JPasswordField());
        addLabeledField(4, "Base DN:", wndFieldBaseDn = new JTextField());
        addLabeledField(5, "User Search Base:", wndFieldUserSearchBase = new JTextField());
        addLabeledField(6, "Group Search Base:", wndFieldGroupSearchBase = new JTextField());

        // SSL checkbox below fields
        wndCheckBoxUseSsl = new JCheckBox("Use SSL (LDAPS)");
        wndPanel.add(wndCheckBoxUseSsl, new GridConstraints(7, 1, 1, 1,
                GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_FIXED,
                null, null, null));

        // Test Connection button below SSL
        if (Objects.nonNull(connectionTester)) {
            final JButton wndButtonTestConnection = new JButton("Test Connection");
            // The button is passed in so the test can disable it while it runs.
            wndButtonTestConnection.addActionListener(e -> runConnectionTest(wndButtonTestConnection));
            // When no tester is given, row 8 stays empty and the cache button keeps row 9, so the
            // rows below do not shift.
            wndPanel.add(wndButtonTestConnection, new GridConstraints(8, 1, 1, 1,
                    GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                    GridConstraints.SIZEPOLICY_FIXED,
                    GridConstraints.SIZEPOLICY_FIXED,
                    null, null, null));
        }

        // Update Directory Cache button below Test Connection
        final JButton wndButtonUpdateCache = new JButton("Update Directory Cache");
        wndButtonUpdateCache.addActionListener(UiHelper.catchWithUI(context, e -> {
            // sendCommand runs first, so if it throws, the information message is skipped and the
            // exception reaches the catchWithUI wrapper instead.
            CommandsDispatcher.getInstance().sendCommand(new CmdUpdateDirectoryServiceCache());
            context.getAs(IUIMessageHandler.class).showInformationMessage(
                    "Directory service cache update triggered. Depending on connection speed and the size of users, groups and domains in Active Directory, attributes may take a moment to appear.");
        }));
        wndPanel.add(wndButtonUpdateCache, new GridConstraints(9, 1, 1, 1,
                GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                GridConstraints.SIZEPOLICY_FIXED,
                GridConstraints.SIZEPOLICY_FIXED,
                null, null, null));

        // Vertical spacer below buttons
        wndPanel.add(new com.intellij.uiDesigner.core.Spacer(), new GridConstraints(10, 0, 1, 3,
                GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL,
                GridConstraints.SIZEPOLICY_CAN_SHRINK,
                GridConstraints.SIZEPOLICY_WANT_GROW,
                null, null, null));
    }

    /**
     * Reads the form on the event thread before the worker starts, so later edits cannot change
     * the config under test, and disables the button so a second test cannot start until done
     * re-enables it.
     */
    private void runConnectionTest(JButton btn) {
        final DirectoryConfig config = getDirectoryConfig();
        btn.setEnabled(false);
        new SwingWorker<DirectoryConnectionResult, Void>() {
            @Override
            protected DirectoryConnectionResult doInBackground() {
                // Runs on the worker thread with the config read on the event thread when the
                // button was clicked.
                return connectionTester.test(config);
            }

            @Override
            protected void done() {
                try {
                    final DirectoryConnectionResult response = get();
                    // success() chooses between an information dialog and an error dialog; both
                    // show the tester's message text.
                    if (response.success()) {
                        context.getAs(IUIMessageHandler.class).showInformationMessage(response.message());
                    } else {
                        context.getAs(IUIMessageHandler.class).showErrorMessage(response.message());
                    }
                } catch (InterruptedException ex) {
                    // Restores the interrupt flag and skips any dialog; the finally block still
                    // re-enables the button despite the return.
                    Thread.currentThread().interrupt();
                    return;
                } catch (ExecutionException ex) {
                    // ExecutionException carries whatever the tester threw inside doInBackground,
                    // so it is shown as an exception rather than as a failed result.
                    context.getAs(IUIMessageHandler.class).showException(ex);
                } finally {
                    // Runs on every exit from done, so the button is re-enabled whatever the
                    // outcome of the test.
                    btn.setEnabled(true);
                }
            }
        }.execute();
    }

    /**
     * Places a right-aligned label in column 0 with preferred width 140, then the field in column
     * 1 with preferred width 250, filling horizontally. A growing spacer goes in column 2 and
     * takes the extra width, so the fields stay left-aligned as the panel widens.
     */
    private void addLabeledField(int row, String labelText, JTextField field) {
        JLabel label = new JLabel(labelText);
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        wndPanel.add(label, new GridConstraints(row, 0, 1, 1,
                GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE,
                GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED,
                null, new Dimension(140, -1), null));
        wndPanel.add(field, new GridConstraints(row, 1, 1, 1,
                GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(250, -1), null));
        wndPanel.add(new com.intellij.uiDesigner.core.Spacer(), new GridConstraints(row, 2, 1, 1,
                GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK,
                null, null, null));
    }

    /**
     * Same three-cell layout as addLabeledField, used for the password row.
     */
    private void addPasswordField(int row, String labelText, JPasswordField field) {
        JLabel label = new JLabel(labelText);
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        wndPanel.add(label, new GridConstraints(row, 0, 1, 1,
                GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE,
                GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED,
                null, new Dimension(140, -1), null));
        wndPanel.add(field, new GridConstraints(row, 1, 1, 1,
                GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(250, -1), null));
        wndPanel.add(new com.intellij.uiDesigner.core.Spacer(), new GridConstraints(row, 2, 1, 1,
                GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK,
                null, null, null));
    }

    /**
     * Returns the inner grid panel, not this panel.
     */
    public JComponent $$$getRootComponent$$$() {
        return wndPanel;
    }

    /**
     * wndPanel is added using this panel's own layout; only wndPanel gets the grid layout in
     * $$$setupUI$$$.
     */
    private void createUIComponents() {
        wndPanel = new JPanel();
        this.add(wndPanel);
    }

    @Override
    public DirectoryConfig getDirectoryConfig() {
        // Defensive: parse port with fallback
        String portText = wndFieldPort.getText().trim();
        int port;
        try {
            // Any text that parses as an int is taken as it is, so values such as 0 or 70000 pass
            // through unchanged; empty or non-numeric text goes to the catch.
            port = Integer.parseInt(portText);
        } catch (NumberFormatException e) {
            // The fallback follows the checkbox: a port text of "abc" becomes 636 with SSL
            // selected and 389 without.
            port = wndCheckBoxUseSsl.isSelected() ? DEFAULT_LDAPS_PORT : DEFAULT_LDAP_PORT;
        }

        // Text fields are trimmed, but the password is copied from its char array untrimmed, so
        // leading or trailing spaces in it are kept.
        return new ActiveDirectoryConfig(
                wndFieldHost.getText().trim(),
                port,
                wndFieldUsername.getText().trim(),
                new String(wndFieldPassword.getPassword()),
                wndFieldBaseDn.getText().trim(),
                wndFieldUserSearchBase.getText().trim(),
                wndFieldGroupSearchBase.getText().trim(),
                wndCheckBoxUseSsl.isSelected());
    }
}
