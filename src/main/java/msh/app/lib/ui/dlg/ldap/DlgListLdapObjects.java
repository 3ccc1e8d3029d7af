/*
 * Builds a dialog that lists LDAP entries of one LdapEntryType, loads them in the background, and
 * lets the user filter the list and pick one entry. The constructor lays out the components and
 * starts a QueryLdap worker. The worker fetches on a background thread; its done method fills the
 * LdapUsersTableModel on the event thread and hides the loading indicators. Typing in the filter
 * field re-filters the table through LdapUsersTable.filter, and each selection change re-runs
 * updateControlsState, so OK is enabled only for a single selected row. Errors in the listeners
 * and the worker go to the IUIMessageHandler held by the context, if there is one.
 */
package msh.app.lib.ui.dlg.ldap;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingWorker;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import msh.app.lib.ldap.LdapEntryType;
import msh.app.lib.ldap.LdapService;
import msh.app.lib.ldap.iface.ILdapEntry;
import msh.app.lib.ldap.iface.ILdapService;
import msh.app.lib.ldap.iface.ILdapSettings;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IUIMessageHandler;
import msh.lib.ui.WindowPersistState;
import msh.lib.ui.dlg.DialogResult;
import msh.lib.ui.dlg.DlgBase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DlgListLdapObjects extends DlgBase {

    private static final Logger log = LoggerFactory.getLogger(DlgListLdapObjects.class);

    /**
     * Entry type the worker fetches. The constructor always overwrites this default with its
     * entryType argument.
     */
    private LdapEntryType ldapEntryType = LdapEntryType.USER;

    private static final long serialVersionUID = 8630714836751048913L;

    private javax.swing.JPanel wndContentPane;

    private javax.swing.JButton wndButtonOK;

    private javax.swing.JLabel wndLabelDescription;

    /**
     * Supplies the IUIMessageHandler used for error reporting. It is also passed to the LDAP fetch
     * and to WindowPersistState.
     */
    private final IContext context;

    private javax.swing.JPanel wndPanelList;
    private LdapUsersTable wndTable;

    /**
     * Connection settings handed to the LdapService that QueryLdap.doInBackground creates.
     */
    private final ILdapSettings settings;
    private String query;

    private JLabel wndLabelObjectType;

    private JProgressBar wndProgressBar;

    private JLabel wndLabelLoading;

    private JTextField wndTextFilter;

    private JButton wndButtonCancel;

    /**
     * Builds the UI and starts the fetch before returning, so the worker may finish before or
     * after the caller uses the setters below. The table starts empty and OK starts disabled.
     */
    public DlgListLdapObjects(javax.swing.JFrame owner, IContext context, ILdapSettings settings, String query,
            LdapEntryType entryType) {
        super(owner);

        this.context = context;

        this.settings = settings;

        this.query = query;

        this.ldapEntryType = entryType;

        setTitle("(empty)");

        setBounds(100, 100, 639, 543);
        wndContentPane = new javax.swing.JPanel();
        setContentPane(wndContentPane);
        wndContentPane.setLayout(new java.awt.BorderLayout(0, 0));

        wndLabelDescription = new javax.swing.JLabel("(empty)");
        wndLabelDescription.setForeground(java.awt.Color.WHITE);
        wndLabelDescription.setBackground(java.awt.Color.DARK_GRAY);

        wndLabelDescription.setBorder(
                new javax.swing.border.MatteBorder(0, 0, 1, 0, (java.awt.Color) java.awt.SystemColor.inactiveCaption));
        wndLabelDescription.setOpaque(true);
        // Hidden until setDescriptionVisible(true) is called; its text comes from setDescription.
        wndLabelDescription.setVisible(false);
        wndContentPane.add(wndLabelDescription, java.awt.BorderLayout.NORTH);

        JPanel centerPanel = new JPanel();
        wndContentPane.add(centerPanel, BorderLayout.CENTER);
        centerPanel.setLayout(new BorderLayout(0, 0));

        JPanel statusPanel = new JPanel();
        FlowLayout flowLayout = (FlowLayout) statusPanel.getLayout();
        flowLayout.setAlignment(FlowLayout.RIGHT);
        centerPanel.add(statusPanel, BorderLayout.SOUTH);

        wndLabelLoading = new JLabel("Loading, please wait...");
        statusPanel.add(wndLabelLoading);

        wndProgressBar = new JProgressBar();
        wndProgressBar.setPreferredSize(new Dimension(50, 14));
        wndProgressBar.setToolTipText("");
        // Indeterminate because the fetch reports no progress. Both this bar and the loading label
        // are hidden in QueryLdap.done.
        wndProgressBar.setIndeterminate(true);
        statusPanel.add(wndProgressBar);

        JPanel buttonPanel = new JPanel();
        statusPanel.add(buttonPanel);

        buttonPanel.setLayout(new java.awt.GridLayout(1, 0, 5, 0));

        wndButtonOK = new javax.swing.JButton("OK");
        // Closes with DialogResult.OK. The button is enabled only while exactly one row is
        // selected, so getSelectedEntry then has a row to read.
        wndButtonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    close(DialogResult.OK);
                } catch (Exception ex) {
                    // Close errors are shown through the context's IUIMessageHandler; if the
                    // context has none, nothing is reported.
                    IUIMessageHandler handler = context.get(IUIMessageHandler.class);
                    if (handler != null) {
                        handler.showException(ex);
                    }
                }
            }
        });
        buttonPanel.add(wndButtonOK);

        wndButtonCancel = new JButton("Cancel");
        wndButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    close(DialogResult.Cancel);
                } catch (Exception ex) {
                    IUIMessageHandler handler = context.get(IUIMessageHandler.class);
                    if (handler != null) {
                        handler.showException(ex);
                    }
                }
            }
        });
        buttonPanel.add(wndButtonCancel);

        // Enter triggers OK, and does nothing while OK is disabled.
        getRootPane().setDefaultButton(wndButtonOK);

        wndPanelList = new javax.swing.JPanel();
        centerPanel.add(wndPanelList, java.awt.BorderLayout.CENTER);

        JScrollPane scrollPane = new JScrollPane();

        wndLabelObjectType = new JLabel("Users:");

        wndTextFilter = new JTextField();
        // Every edit of the filter text (insert, remove or attribute change) re-applies the whole
        // text as the filter. wndTable is assigned later in the constructor, but these callbacks
        // only run once the text changes, by which time the table exists.
        wndTextFilter.getDocument().addDocumentListener(new DocumentListener() {
            public void removeUpdate(DocumentEvent e) {
                try {
                    DlgListLdapObjects.this.wndTable.filter(wndTextFilter.getText());
                } catch (Exception ex) {
                    IUIMessageHandler handler = context.get(IUIMessageHandler.class);
                    if (handler != null) {
                        handler.showException(ex);
                    }
                }
            }

            public void insertUpdate(DocumentEvent e) {
                try {
                    DlgListLdapObjects.this.wndTable.filter(wndTextFilter.getText());
                } catch (Exception ex) {
                    IUIMessageHandler handler = context.get(IUIMessageHandler.class);
                    if (handler != null) {
                        handler.showException(ex);
                    }
                }
            }

            public void changedUpdate(DocumentEvent e) {
                try {
                    DlgListLdapObjects.this.wndTable.filter(wndTextFilter.getText());
                } catch (Exception ex) {
                    IUIMessageHandler handler = context.get(IUIMessageHandler.class);
                    if (handler != null) {
                        handler.showException(ex);
                    }
                }
            }
        });
        wndTextFilter.setColumns(10);

        JLabel wndLabelFilter = new JLabel("Filter:");
        // The mnemonic key moves focus to the filter field, through setLabelFor.
        wndLabelFilter.setDisplayedMnemonic('f');
        wndLabelFilter.setLabelFor(wndTextFilter);
        // Top row: the type label on the left, and the Filter label with a 212-pixel field on the
        // right. Below it, the scroll pane takes the remaining space, with a preferred size of 599
        // by 395.
        GroupLayout gl_wndPanelList = new GroupLayout(wndPanelList);
        gl_wndPanelList.setHorizontalGroup(
                gl_wndPanelList.createParallelGroup(Alignment.TRAILING)
                        .addGroup(gl_wndPanelList.createSequentialGroup().addContainerGap().addGroup(gl_wndPanelList
                                .createParallelGroup(Alignment.TRAILING)
                                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 599, Short.MAX_VALUE)
                                .addGroup(Alignment.LEADING, gl_wndPanelList.createSequentialGroup()
                                        .addComponent(wndLabelObjectType)
                                        .addPreferredGap(ComponentPlacement.RELATED, 283, Short.MAX_VALUE)
                                        .addComponent(wndLabelFilter).addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(wndTextFilter, GroupLayout.PREFERRED_SIZE, 212,
                                                GroupLayout.PREFERRED_SIZE)))
                                .addContainerGap()));
        gl_wndPanelList.setVerticalGroup(
                gl_wndPanelList.createParallelGroup(Alignment.LEADING)
                        .addGroup(gl_wndPanelList.createSequentialGroup().addContainerGap()
                                .addGroup(gl_wndPanelList.createParallelGroup(Alignment.BASELINE)
                                        .addComponent(wndLabelObjectType)
                                        .addComponent(wndTextFilter, GroupLayout.PREFERRED_SIZE,
                                                GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(wndLabelFilter))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 395, Short.MAX_VALUE)
                                .addContainerGap()));

        wndTable = new LdapUsersTable();
        wndTable.setFocusable(true);
        wndTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                try {
                    updateControlsState();
                } catch (Exception ex) {
                    IUIMessageHandler handler = context.get(IUIMessageHandler.class);
                    if (handler != null) {
                        handler.showException(ex);
                    }
                }
            }
        });
        scrollPane.setViewportView(wndTable);
        wndPanelList.setLayout(gl_wndPanelList);

        new WindowPersistState(context, this);

        // Starts the fetch off the event thread; the results are added in QueryLdap.done.
        QueryLdap worker = new QueryLdap();
        worker.execute();

        // Disables OK at start, because the empty table has no selection.
        updateControlsState();
    }

    /**
     * Wraps the text in a single-cell HTML table so that cellpadding 5 gives it a margin inside
     * the dark banner. The input is inserted as HTML, so any markup in it is rendered.
     */
    public void setDescription(String input) {

        wndLabelDescription
                .setText(String.format("<html><table cellpadding=5><tr><td>%s</td></tr></table></html>", input));
    }

    /**
     * Maps the selected view row, which sorting and filtering can move, to its model index before
     * reading the model. Example: if the filter shows only model row 7, view row 0 maps to 7.
     * Requires exactly one selected row.
     */
    public ILdapEntry getSelectedEntry() {

        int selectedRow = wndTable.getSelectedRow();

        int row = wndTable.convertRowIndexToModel(selectedRow);

        ILdapEntry ldapUser = ((LdapUsersTableModel) wndTable.getModel()).getItem(row);

        return ldapUser;
    }

    /**
     * Because the table uses single selection, this enables OK whenever any row is selected.
     */
    public void updateControlsState() {
        boolean enableButtonOK = wndTable.getSelectedRowCount() == 1;

        wndButtonOK.setEnabled(enableButtonOK);
    }

    /**
     * Fetches the entries on a SwingWorker background thread and hands them to the table on the
     * event thread. It reads the dialog's settings, context and ldapEntryType fields.
     */
    public class QueryLdap extends SwingWorker<List<ILdapEntry>, Void> {

        @Override
        protected List<ILdapEntry> doInBackground() throws Exception {

            // A new service is created for each fetch and given the dialog's settings before use.
            ILdapService ldapService = new LdapService();
            ldapService.setSettings(settings);

            return ldapService.fetch(context, ldapEntryType, false);
        }

        @Override
        protected void done() {
            // The indicators are hidden first, so they disappear whether the fetch succeeded or
            // failed.
            try {
                wndLabelLoading.setVisible(false);
                wndProgressBar.setVisible(false);

                // Rethrows any fetch failure as an exception, which is logged and shown to the
                // user.
                List<ILdapEntry> results = get();

                // Entries are added one by one, and the model fires a full data-changed event for
                // each.
                for (ILdapEntry entry : results) {
                    ((LdapUsersTableModel) DlgListLdapObjects.this.wndTable.getModel()).add(entry);
                }
            } catch (Exception ex) {
                // get() wraps a fetch failure in an ExecutionException, so the exception logged
                // and shown is that wrapper, with the fetch's exception as its cause.
                log.error(ex.getMessage(), ex);
                IUIMessageHandler handler = context.get(IUIMessageHandler.class);
                if (handler != null) {
                    handler.showException(ex);
                }
            }
            super.done();
        }
    }

    /**
     * Replaces the default "Users:" caption, for example for other entry types, and sets its
     * underlined mnemonic character.
     */
    public void setLabelObjectType(String input, char mnemonic) {

        wndLabelObjectType.setText(input);
        wndLabelObjectType.setDisplayedMnemonic(mnemonic);

    }

    public void setDescriptionVisible(boolean input) {

        wndLabelDescription.setVisible(input);
    }

    /**
     * false turns the dialog into a viewer: OK is hidden and Cancel reads Close, still closing
     * with DialogResult.Cancel. true restores both chooser buttons.
     */
    public void setChooser(boolean input) {
        if (input == false) {
            wndButtonOK.setVisible(false);
            wndButtonCancel.setText("Close");
        } else {
            wndButtonOK.setVisible(true);
            wndButtonCancel.setText("Cancel");
        }
    }
}
