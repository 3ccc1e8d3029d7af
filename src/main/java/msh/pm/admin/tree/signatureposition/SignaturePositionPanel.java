/*
 * Builds an editor panel for two lists of signature position entries, one for HTML and one for
 * plain text, each shown in its own table with Add, Edit, Remove and Restore buttons and a
 * matching right-click menu. The constructor fills both tables from the ISignatureSettings object
 * it is given. Each accepted add, edit, remove or restore goes through dirty(), which broadcasts a
 * CmdDirty command and then writes both table lists back into that same settings object via
 * apply(). A shared updateControlsState() enables Edit and Remove only while exactly one row is
 * selected in the matching table. Every handler catches exceptions and passes them to the
 * application's message handler.
 */
package msh.pm.admin.tree.signatureposition;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.border.MatteBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import msh.app.lib.iface.ISignatureSettings;
import msh.app.lib.settings.signaturerules.SignatureSettings;
import msh.app.lib.ui.commands.CmdDirty;
import msh.app.lib.ui.dlg.DlgSingleLineTextInput;
import msh.lib.base.dispatcher.CommandsDispatcher;
import msh.lib.base.iface.IServerDesc;
import msh.lib.base.iface.IUIEnvContext;
import msh.lib.base.iface.IUIMessageHandler;
import msh.lib.ui.ContentPanelInfo;
import msh.lib.ui.ContentPanelState;
import msh.lib.ui.dlg.DialogResult;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;
import msh.lib.ui.panel.AbstractContentPanel;
import msh.pm.admin.context.Context;

public class SignaturePositionPanel extends AbstractContentPanel {

    private static final long serialVersionUID = 4804509557296854146L;

    /**
     * Built at field initialisation, unlike the other buttons; its listener and grid position are
     * set later in the constructor, together with the HTML section.
     */
    private final JButton wndButtonHtmlRestore = new JButton("Restore");
    /**
     * The two tables are what apply() reads from, so whatever they hold when a change is accepted
     * is what gets written into signatureSettings.
     */
    private SignaturePositionTable wndTableHtml;
    private SignaturePositionTable wndTablePlain;
    private JButton wndButtonHtmlAdd;
    private JButton wndButtonHtmlEdit;
    private JButton wndButtonHtmlRemove;
    private JButton wndButtonPlainAdd;
    private JButton wndButtonPlainEdit;
    private JButton wndButtonPlainRemove;

    /**
     * Read once in the constructor to fill the tables, then written by apply() after each change;
     * getSignatureSettings() returns this same instance.
     */
    private ISignatureSettings signatureSettings = null;
    /**
     * Only used to build the CmdDirty command in dirty().
     */
    private IServerDesc serverDesc = null;
    /**
     * Turns true only at the end of the constructor, after both tables are filled; until then
     * dirty() returns without sending or applying anything.
     */
    private boolean initialized = false;
    private JButton wndButtonPlainRestore;

    public SignaturePositionPanel(IServerDesc serverDesc, ISignatureSettings signatureSettings) {

        this.serverDesc = serverDesc;
        this.signatureSettings = signatureSettings;

        setBackground(Color.WHITE);

        // Title strip for the HTML section: a left-aligned bold label above a one-pixel light grey
        // bottom rule, drawn by the MatteBorder with insets top, left, bottom, right = 0, 0, 1, 0.
        JPanel htmlTitlePanel = new JPanel();
        FlowLayout htmlTitleLayout = (FlowLayout) htmlTitlePanel.getLayout();
        htmlTitleLayout.setAlignment(FlowLayout.LEFT);
        htmlTitleLayout.setVgap(2);
        htmlTitlePanel.setBorder(new MatteBorder(0, 0, 1, 0, new Color(192, 192, 192)));
        final JLabel lblHtmlPositioning = new JLabel("Html Positioning");
        lblHtmlPositioning.setForeground(Color.DARK_GRAY);
        lblHtmlPositioning.setFont(new Font("Dialog", Font.BOLD, 12));
        htmlTitlePanel.add(lblHtmlPositioning);

        // The section panels are transparent so the white background set above shows through
        // around their buttons and tables.
        JPanel htmlPanel = new JPanel();
        htmlPanel.setOpaque(false);

        JPanel plainPanel = new JPanel();
        plainPanel.setOpaque(false);

        JPanel plainTitlePanel = new JPanel();
        FlowLayout plainTitleLayout = (FlowLayout) plainTitlePanel.getLayout();
        plainTitleLayout.setAlignment(FlowLayout.LEFT);
        plainTitleLayout.setVgap(2);
        plainTitlePanel.setBorder(new MatteBorder(0, 0, 1, 0, new Color(192, 192, 192)));
        final JLabel lblTextPositioning = new JLabel("Text Positioning");
        lblTextPositioning.setForeground(Color.DARK_GRAY);
        lblTextPositioning.setFont(new Font("Dialog", Font.BOLD, 12));
        plainTitlePanel.add(lblTextPositioning);

        // Stacks the four parts from top to bottom. Each title strip is fixed at 21 pixels and
        // each section panel at 150, with an 18 pixel gap between the sections. The closing
        // container gap, sized 1 to Short.MAX_VALUE, absorbs any extra height, so the sections
        // keep their size and the spare space collects at the bottom.
        GroupLayout groupLayout = new GroupLayout(this);
        // Horizontally, all four parts stretch from a minimum width of 1 up to Short.MAX_VALUE
        // between the container margins, so they always share the panel's full width.
        groupLayout.setHorizontalGroup(groupLayout.createParallelGroup(Alignment.TRAILING).addGroup(groupLayout.createSequentialGroup().addContainerGap().addGroup(groupLayout.createParallelGroup(Alignment.TRAILING)
                .addComponent(plainPanel, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 1, Short.MAX_VALUE)
                .addComponent(htmlPanel, GroupLayout.DEFAULT_SIZE, 1, Short.MAX_VALUE).addComponent(htmlTitlePanel, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 1, Short.MAX_VALUE)
                .addComponent(plainTitlePanel, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 1, Short.MAX_VALUE)).addContainerGap()));
        groupLayout.setVerticalGroup(groupLayout.createParallelGroup(Alignment.LEADING).addGroup(
                groupLayout.createSequentialGroup().addContainerGap().addComponent(htmlTitlePanel, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE).addPreferredGap(ComponentPlacement.UNRELATED).addComponent(htmlPanel, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE).addGap(18)
                .addComponent(plainTitlePanel, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE).addPreferredGap(ComponentPlacement.UNRELATED).addComponent(plainPanel, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE).addContainerGap(1, Short.MAX_VALUE)));

        // Five columns: Add, Edit and Remove sit in columns 0 to 2. Column 3 is empty and has
        // weight 1.0, so it takes all spare width and pushes Restore in column 4 to the right
        // edge. Row 1 has weight 1.0, so the table row gets the spare height. Each array holds one
        // entry past the last real column or row, which is the trailing Double.MIN_VALUE weight.
        GridBagLayout gblPlainPanel = new GridBagLayout();
        gblPlainPanel.columnWidths = new int[] { 0, 0, 0, 0, 0, 0 };
        gblPlainPanel.rowHeights = new int[] { 0, 0, 0 };
        gblPlainPanel.columnWeights = new double[] { 0.0, 0.0, 0.0, 1.0, 0.0, Double.MIN_VALUE };
        gblPlainPanel.rowWeights = new double[] { 0.0, 1.0, Double.MIN_VALUE };
        plainPanel.setLayout(gblPlainPanel);

        wndButtonPlainAdd = new JButton("Add...");
        GridBagConstraints gbc_wndButtonPlainAdd = new GridBagConstraints();
        gbc_wndButtonPlainAdd.insets = new Insets(0, 0, 5, 5);
        gbc_wndButtonPlainAdd.gridx = 0;
        gbc_wndButtonPlainAdd.gridy = 0;
        plainPanel.add(wndButtonPlainAdd, gbc_wndButtonPlainAdd);

        wndButtonPlainEdit = new JButton("Edit...");
        GridBagConstraints gbc_wndButtonPlainEdit = new GridBagConstraints();
        gbc_wndButtonPlainEdit.insets = new Insets(0, 0, 5, 5);
        gbc_wndButtonPlainEdit.gridx = 1;
        gbc_wndButtonPlainEdit.gridy = 0;
        plainPanel.add(wndButtonPlainEdit, gbc_wndButtonPlainEdit);

        wndButtonPlainRemove = new JButton("Remove");
        GridBagConstraints gbc_wndButtonPlainRemove = new GridBagConstraints();
        gbc_wndButtonPlainRemove.insets = new Insets(0, 0, 5, 5);
        gbc_wndButtonPlainRemove.gridx = 2;
        gbc_wndButtonPlainRemove.gridy = 0;
        plainPanel.add(wndButtonPlainRemove, gbc_wndButtonPlainRemove);

        wndButtonPlainRestore = new JButton("Restore");
        wndButtonPlainRestore.addActionListener(new ButtonPlainRestoreAction());
        GridBagConstraints gbc_wndButtonPlainRestore = new GridBagConstraints();
        // Restore gets no right inset, unlike the 5 pixels on the three buttons to its left, since
        // nothing follows it in the row.
        gbc_wndButtonPlainRestore.insets = new Insets(0, 0, 5, 0);
        gbc_wndButtonPlainRestore.gridx = 4;
        gbc_wndButtonPlainRestore.gridy = 0;
        plainPanel.add(wndButtonPlainRestore, gbc_wndButtonPlainRestore);

        // Spans all five columns (gridwidth 5) on row 1 and fills both directions, so the table
        // grows with the section.
        JScrollPane plainScrollPane = new JScrollPane();
        GridBagConstraints gbc_plainScrollPane = new GridBagConstraints();
        gbc_plainScrollPane.gridwidth = 5;
        gbc_plainScrollPane.fill = GridBagConstraints.BOTH;
        gbc_plainScrollPane.insets = new Insets(0, 0, 0, 5);
        gbc_plainScrollPane.gridx = 0;
        gbc_plainScrollPane.gridy = 1;
        plainPanel.add(plainScrollPane, gbc_plainScrollPane);

        // Entries are shown in a monospaced font.
        wndTablePlain = new SignaturePositionTable();
        wndTablePlain.addMouseListener(new MousePlainTableAction());
        wndTablePlain.setFont(new Font("Courier New", Font.PLAIN, 12));
        // Any selection change in the plain table recomputes the enabled state of both tables'
        // buttons; an exception here is shown to the user instead of escaping from the listener.
        wndTablePlain.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                try {
                    updateControlsState();
                } catch (Exception ex) {
                    ((IUIMessageHandler) Context.getInstance().get(IUIMessageHandler.class)).showException(ex);
                }
            }
        });
        plainScrollPane.setViewportView(wndTablePlain);

        wndButtonPlainRemove.addActionListener(new ButtonPlainRemoveAction());
        wndButtonPlainEdit.addActionListener(new ButtonPlainEditAction());
        wndButtonPlainAdd.addActionListener(new ButtonPlainAddAction());

        // Uses the same five-column grid as the plain section, so the two sections line up.
        GridBagLayout gblHtmlPanel = new GridBagLayout();
        gblHtmlPanel.columnWidths = new int[] { 0, 0, 0, 0, 0, 0 };
        gblHtmlPanel.rowHeights = new int[] { 0, 0, 0 };
        gblHtmlPanel.columnWeights = new double[] { 0.0, 0.0, 0.0, 1.0, 0.0, Double.MIN_VALUE };
        gblHtmlPanel.rowWeights = new double[] { 0.0, 1.0, Double.MIN_VALUE };
        htmlPanel.setLayout(gblHtmlPanel);

        wndButtonHtmlAdd = new JButton("Add...");
        GridBagConstraints gbc_wndButtonHtmlAdd = new GridBagConstraints();
        gbc_wndButtonHtmlAdd.insets = new Insets(0, 0, 5, 5);
        gbc_wndButtonHtmlAdd.gridx = 0;
        gbc_wndButtonHtmlAdd.gridy = 0;
        htmlPanel.add(wndButtonHtmlAdd, gbc_wndButtonHtmlAdd);

        wndButtonHtmlEdit = new JButton("Edit...");
        GridBagConstraints gbc_wndButtonHtmlEdit = new GridBagConstraints();
        gbc_wndButtonHtmlEdit.insets = new Insets(0, 0, 5, 5);
        gbc_wndButtonHtmlEdit.gridx = 1;
        gbc_wndButtonHtmlEdit.gridy = 0;
        htmlPanel.add(wndButtonHtmlEdit, gbc_wndButtonHtmlEdit);

        wndButtonHtmlRemove = new JButton("Remove");
        GridBagConstraints gbc_wndButtonHtmlRemove = new GridBagConstraints();
        gbc_wndButtonHtmlRemove.insets = new Insets(0, 0, 5, 5);
        gbc_wndButtonHtmlRemove.gridx = 2;
        gbc_wndButtonHtmlRemove.gridy = 0;
        htmlPanel.add(wndButtonHtmlRemove, gbc_wndButtonHtmlRemove);
        GridBagConstraints gbc_wndButtonHtmlRestore = new GridBagConstraints();
        gbc_wndButtonHtmlRestore.insets = new Insets(0, 0, 5, 0);
        gbc_wndButtonHtmlRestore.gridx = 4;
        gbc_wndButtonHtmlRestore.gridy = 0;
        wndButtonHtmlRestore.addActionListener(new ButtonHtmlRestoreAction());
        htmlPanel.add(wndButtonHtmlRestore, gbc_wndButtonHtmlRestore);

        JScrollPane htmlScrollPane = new JScrollPane();
        GridBagConstraints gbc_htmlScrollPane = new GridBagConstraints();
        gbc_htmlScrollPane.fill = GridBagConstraints.BOTH;
        gbc_htmlScrollPane.gridwidth = 5;
        gbc_htmlScrollPane.insets = new Insets(0, 0, 0, 5);
        gbc_htmlScrollPane.gridx = 0;
        gbc_htmlScrollPane.gridy = 1;
        htmlPanel.add(htmlScrollPane, gbc_htmlScrollPane);

        // Mirrors the plain table: monospaced font, double-click to edit, right-click menu, and a
        // selection listener that refreshes the buttons.
        wndTableHtml = new SignaturePositionTable();
        wndTableHtml.addMouseListener(new MouseTableHtmlAction());
        wndTableHtml.setFont(new Font("Courier New", Font.PLAIN, 12));
        wndTableHtml.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                try {
                    updateControlsState();
                } catch (Exception ex) {
                    ((IUIMessageHandler) Context.getInstance().get(IUIMessageHandler.class)).showException(ex);
                }
            }
        });
        htmlScrollPane.setViewportView(wndTableHtml);

        wndButtonHtmlRemove.addActionListener(new ButtonHtmlRemoveAction());
        wndButtonHtmlEdit.addActionListener(new ButtonHtmlEditAction());
        wndButtonHtmlAdd.addActionListener(new ButtonHtmlAddAction());
        // Installs the GroupLayout configured above as this panel's layout manager.
        setLayout(groupLayout);

        // Filling happens before initialized turns true, so even if it led to a dirty() call, that
        // call would return without sending CmdDirty or applying.
        wndTableHtml.setItems(signatureSettings.getHtmlItems());
        wndTablePlain.setItems(signatureSettings.getPlainItems());

        initialized = true;

        // NORMAL is the only state in which dirty() sends CmdDirty and applies. The following
        // updateControlsState() starts Edit and Remove disabled when no row is selected yet.
        setContentPanelInfo(ContentPanelInfo.of(ContentPanelState.NORMAL));
        updateControlsState();
    }

    /**
     * Fixed caption for this panel.
     */
    public String getTitle() {
        return "Signature Position";
    }

    /**
     * Edits the selected plain row in place. The dialog opens pre-filled with the current value,
     * and only an OK result writes the new text into column 0 of that row, refreshes the buttons
     * and calls dirty(); any other result leaves the table untouched. The event argument is never
     * read, which is why the double-click handler can pass null.
     */
    private final class ButtonPlainEditAction implements ActionListener {
        public void actionPerformed(ActionEvent ev) {
            try {

                IUIEnvContext env = (IUIEnvContext) Context.getInstance().get(IUIEnvContext.class);

                // The row index is taken before the modal dialog opens and reused afterwards to
                // write the result back to the same row.
                final int selectedRow = wndTablePlain.getSelectedRow();
                String value = wndTablePlain.get(selectedRow);

                DlgSingleLineTextInput dlg = new DlgSingleLineTextInput(env.getMainFrame(), Context.getInstance());
                dlg.setDlgInput(value);
                dlg.setTitle("Signature Position");
                dlg.setDlgDescription("");
                dlg.setDlgInputLabel("Text:", 't');
                if (dlg.showDialog() != DialogResult.OK) {
                    return;
                }

                wndTablePlain.setValueAt(dlg.getDlgInput(), selectedRow, 0);
                updateControlsState();

                dirty();

            } catch (Exception ex) {
                ((IUIMessageHandler) Context.getInstance().get(IUIMessageHandler.class)).showException(ex);
            }
        }
    }

    /**
     * Mouse handling for the plain table: a double-click opens the editor, and a popup trigger
     * selects the row under the pointer and shows the context menu.
     */
    private final class MousePlainTableAction extends MouseAdapter {

        @Override
        public void mouseClicked(MouseEvent ev) {
            try {
                // Only a click count of exactly 2 edits; single and triple clicks fall through and
                // do nothing here.
                if (2 == ev.getClickCount()) {

                    // Runs a fresh edit action directly, passing null since actionPerformed never
                    // reads its event.
                    new ButtonPlainEditAction().actionPerformed(null);

                    return;
                }
            } catch (Exception ex) {
                ((IUIMessageHandler) Context.getInstance().get(IUIMessageHandler.class)).showException(ex);
            }
        }

        @Override
        public void mousePressed(MouseEvent ev) {
            // Platforms differ on whether the popup trigger comes with the press or with the
            // release, so a triggering press is routed through mouseReleased to share its
            // selection and menu logic.
            if (ev.isPopupTrigger()) {
                mouseReleased(ev);
            }
        }

        @Override
        public void mouseReleased(MouseEvent ev) {
            try {

                JTable table = (JTable) ev.getSource();

                // rowAtPoint returns -1 below the last row; the selection is then cleared, and the
                // -1 makes createPlainContextMenu disable Edit and Remove. This runs on every
                // release, not only on popup triggers, so any click below the rows clears the
                // selection. Selecting the row first makes the menu's actions work on the row that
                // was right-clicked.
                int row = table.rowAtPoint(ev.getPoint());
                if (row >= 0 && row < table.getRowCount()) {
                    table.setRowSelectionInterval(row, row);
                } else {
                    table.clearSelection();
                }

                if (ev.isPopupTrigger()) {

                    JPopupMenu popup = createPlainContextMenu(row);
                    popup.show(table, ev.getX(), ev.getY());
                }
            } catch (Exception ex) {
                ((IUIMessageHandler) Context.getInstance().get(IUIMessageHandler.class)).showException(ex);
            }
        }
    }

    /**
     * Same behaviour as MousePlainTableAction, but for the HTML table and its menu.
     */
    private final class MouseTableHtmlAction extends MouseAdapter {

        @Override
        public void mouseClicked(MouseEvent ev) {
            try {

                if (2 == ev.getClickCount()) {

                    new ButtonHtmlEditAction().actionPerformed(null);

                    return;
                }

            } catch (Exception ex) {
                ((IUIMessageHandler) Context.getInstance().get(IUIMessageHandler.class)).showException(ex);
            }
        }

        @Override
        public void mousePressed(MouseEvent ev) {
            if (ev.isPopupTrigger()) {
                mouseReleased(ev);
            }
        }

        @Override
        public void mouseReleased(MouseEvent ev) {
            try {

                JTable table = (JTable) ev.getSource();

                int row = table.rowAtPoint(ev.getPoint());
                if (row >= 0 && row < table.getRowCount()) {
                    table.setRowSelectionInterval(row, row);
                } else {
                    table.clearSelection();
                }

                if (ev.isPopupTrigger()) {

                    JPopupMenu popup = createHtmlContextMenu(row);
                    popup.show(table, ev.getX(), ev.getY());
                }
            } catch (Exception ex) {
                ((IUIMessageHandler) Context.getInstance().get(IUIMessageHandler.class)).showException(ex);
            }
        }
    }

    /**
     * HTML counterpart of ButtonPlainEditAction; only the input label and the table differ.
     */
    private final class ButtonHtmlEditAction implements ActionListener {
        public void actionPerformed(ActionEvent ev) {
            try {

                IUIEnvContext env = (IUIEnvContext) Context.getInstance().get(IUIEnvContext.class);

                final int selectedRow = wndTableHtml.getSelectedRow();
                String value = wndTableHtml.get(selectedRow);

                DlgSingleLineTextInput dlg = new DlgSingleLineTextInput(env.getMainFrame(), Context.getInstance());
                dlg.setDlgInput(value);
                dlg.setTitle("Signature Position");
                dlg.setDlgDescription("");
                dlg.setDlgInputLabel("Html code:", 'h');
                if (dlg.showDialog() != DialogResult.OK) {
                    return;
                }

                wndTableHtml.setValueAt(dlg.getDlgInput(), selectedRow, 0);
                updateControlsState();

                dirty();

            } catch (Exception ex) {
                ((IUIMessageHandler) Context.getInstance().get(IUIMessageHandler.class)).showException(ex);
            }
        }
    }

    /**
     * Removes the selected HTML row after a Yes/No confirmation; answering No or closing the
     * dialog returns with nothing changed and no dirty() call.
     */
    private final class ButtonHtmlRemoveAction implements ActionListener {
        public void actionPerformed(ActionEvent ev) {
            try {

                IUIEnvContext env = (IUIEnvContext) Context.getInstance().get(IUIEnvContext.class);

                // Read before the confirm dialog, so the row removed is the one selected when the
                // action started.
                final int selectedRow = wndTableHtml.getSelectedRow();

                int option = JOptionPane.showConfirmDialog(env.getMainFrame(), "Are you sure you want to remove selected item?", env.getAppName(), JOptionPane.YES_NO_OPTION);
                if (JOptionPane.YES_OPTION != option) {
                    return;
                }

                wndTableHtml.removeAt(selectedRow);
                updateControlsState();

                dirty();

            } catch (Exception ex) {
                ((IUIMessageHandler) Context.getInstance().get(IUIMessageHandler.class)).showException(ex);
            }
        }
    }

    /**
     * Recomputes the enabled state for both tables at once, whichever one triggered it. Edit and
     * Remove need exactly one selected row: with no selection, or with three rows selected (a
     * count of 3), both are disabled. Add and Restore are not touched here.
     */
    private void updateControlsState() {

        final boolean htmlselected = wndTableHtml.getSelectedRowCount() == 1;
        final boolean plainselected = wndTablePlain.getSelectedRowCount() == 1;

        wndButtonHtmlEdit.setEnabled(htmlselected);
        wndButtonHtmlRemove.setEnabled(htmlselected);

        wndButtonPlainEdit.setEnabled(plainselected);
        wndButtonPlainRemove.setEnabled(plainselected);
    }

    /**
     * Plain-text counterpart of ButtonHtmlRemoveAction.
     */
    private final class ButtonPlainRemoveAction implements ActionListener {
        public void actionPerformed(ActionEvent ev) {
            try {

                IUIEnvContext env = (IUIEnvContext) Context.getInstance().get(IUIEnvContext.class);

                final int selectedRow = wndTablePlain.getSelectedRow();

                int option = JOptionPane.showConfirmDialog(env.getMainFrame(), "Are you sure you want to remove selected item?", env.getAppName(), JOptionPane.YES_NO_OPTION);
                if (JOptionPane.YES_OPTION != option) {
                    return;
                }

                wndTablePlain.removeAt(selectedRow);
                updateControlsState();

                dirty();

            } catch (Exception ex) {
                ((IUIMessageHandler) Context.getInstance().get(IUIMessageHandler.class)).showException(ex);
            }
        }
    }

    /**
     * Asks for a new HTML entry in an empty dialog and, on OK, appends it through add(); the typed
     * text is passed on here without checks.
     */
    private final class ButtonHtmlAddAction implements ActionListener {
        public void actionPerformed(ActionEvent ev) {
            try {

                IUIEnvContext env = (IUIEnvContext) Context.getInstance().get(IUIEnvContext.class);

                DlgSingleLineTextInput dlg = new DlgSingleLineTextInput(env.getMainFrame(), Context.getInstance());
                dlg.setTitle("Signature Position");
                dlg.setDlgDescription("");
                dlg.setDlgInputLabel("Html code:", 'h');
                if (dlg.showDialog() != DialogResult.OK) {
                    return;
                }

                wndTableHtml.add(dlg.getDlgInput());
                updateControlsState();

                dirty();

            } catch (Exception ex) {
                ((IUIMessageHandler) Context.getInstance().get(IUIMessageHandler.class)).showException(ex);
            }
        }
    }

    /**
     * Plain-text counterpart of ButtonHtmlAddAction.
     */
    private final class ButtonPlainAddAction implements ActionListener {
        public void actionPerformed(ActionEvent ev) {
            try {

                IUIEnvContext env = (IUIEnvContext) Context.getInstance().get(IUIEnvContext.class);

                DlgSingleLineTextInput dlg = new DlgSingleLineTextInput(env.getMainFrame(), Context.getInstance());
                dlg.setTitle("Signature Position");
                dlg.setDlgDescription("");
                dlg.setDlgInputLabel("Text:", 't');
                if (dlg.showDialog() != DialogResult.OK) {
                    return;
                }

                wndTablePlain.add(dlg.getDlgInput());
                updateControlsState();

                dirty();

            } catch (Exception ex) {
                ((IUIMessageHandler) Context.getInstance().get(IUIMessageHandler.class)).showException(ex);
            }
        }
    }

    /**
     * Called after each accepted change. It does nothing before the constructor has finished, or
     * while the content state is anything but NORMAL. Otherwise it broadcasts CmdDirty for
     * serverDesc through the CommandsDispatcher singleton and then calls apply(), so
     * signatureSettings is updated on each change.
     */
    protected void dirty() throws Exception {

        if (!initialized)
            return;

        if (contentPanelInfo.getState() != ContentPanelState.NORMAL)
            return;

        // Sent before apply(), so if apply() throws, the dirty command has already gone out.
        CommandsDispatcher.getInstance().sendCommand(new CmdDirty(serverDesc));

        apply();
    }

    /**
     * Applies settings into target.
     */
    public void apply() throws Exception {

        // Writes the HTML entries first and the plain entries second, setting each list in
        // signatureSettings from what its table currently returns; both lists are written on every
        // call, even when only one table changed.
        List<String> itemsHtml = wndTableHtml.getItems();
        signatureSettings.setHtmlItems(itemsHtml);

        List<String> plainItems = wndTablePlain.getItems();
        signatureSettings.setPlainItems(plainItems);
    }

    /**
     * Builds a new menu for each popup. When row is -1, the click missed every row and Edit and
     * Remove are disabled, while Add and Restore stay enabled. Each item gets a new action
     * instance; this works because the action classes have no fields and read the table only when
     * they run.
     */
    private JPopupMenu createPlainContextMenu(int row) {

        final boolean selected = row != -1;

        JPopupMenu popup = new JPopupMenu();

        JMenuItem mi = new JMenuItem("Add...");
        mi.addActionListener(new ButtonPlainAddAction());
        popup.add(mi);

        mi = new JMenuItem("Edit...");
        mi.addActionListener(new ButtonPlainEditAction());
        mi.setEnabled(selected);
        popup.add(mi);

        mi = new JMenuItem("Remove");
        mi.addActionListener(new ButtonPlainRemoveAction());
        mi.setEnabled(selected);
        popup.add(mi);

        popup.addSeparator();

        mi = new JMenuItem("Restore");
        mi.addActionListener(new ButtonPlainRestoreAction());
        popup.add(mi);

        return popup;
    }

    /**
     * HTML counterpart of createPlainContextMenu, wired to the HTML actions.
     */
    private JPopupMenu createHtmlContextMenu(int row) {

        final boolean selected = row != -1;

        JPopupMenu popup = new JPopupMenu();

        JMenuItem mi = new JMenuItem("Add...");
        mi.addActionListener(new ButtonHtmlAddAction());
        popup.add(mi);

        mi = new JMenuItem("Edit...");
        mi.addActionListener(new ButtonHtmlEditAction());
        mi.setEnabled(selected);
        popup.add(mi);

        mi = new JMenuItem("Remove");
        mi.addActionListener(new ButtonHtmlRemoveAction());
        mi.setEnabled(selected);
        popup.add(mi);

        popup.addSeparator();

        mi = new JMenuItem("Restore");
        mi.addActionListener(new ButtonHtmlRestoreAction());
        popup.add(mi);

        return popup;
    }

    /**
     * Replaces the whole HTML list with SignatureSettings.createHtmlDefaults(). A confirmation is
     * asked only when the table has rows, so an empty table is restored at once. The restored list
     * then goes through dirty() like any other edit, so it reaches signatureSettings straight
     * away.
     */
    private final class ButtonHtmlRestoreAction implements ActionListener {
        public void actionPerformed(ActionEvent ev) {
            try {
                IUIEnvContext env = (IUIEnvContext) Context.getInstance().get(IUIEnvContext.class);

                if (wndTableHtml.getRowCount() > 0) {
                    int option = JOptionPane.showConfirmDialog(env.getMainFrame(), "Are you sure you want to restore default html entries?", env.getAppName(), JOptionPane.YES_NO_OPTION);
                    if (JOptionPane.YES_OPTION != option) {
                        return;
                    }
                }

                wndTableHtml.setItems(SignatureSettings.createHtmlDefaults());
                updateControlsState();

                dirty();

            } catch (Exception ex) {
                ((IUIMessageHandler) Context.getInstance().get(IUIMessageHandler.class)).showException(ex);
            }
        }
    }

    /**
     * Plain-text counterpart of ButtonHtmlRestoreAction, using createPlainDefaults() and its own
     * confirmation text.
     */
    private final class ButtonPlainRestoreAction implements ActionListener {
        public void actionPerformed(ActionEvent ev) {
            try {
                IUIEnvContext env = (IUIEnvContext) Context.getInstance().get(IUIEnvContext.class);

                if (wndTablePlain.getRowCount() > 0) {
                    int option = JOptionPane.showConfirmDialog(env.getMainFrame(), "Are you sure you want to restore default text entries?", env.getAppName(), JOptionPane.YES_NO_OPTION);
                    if (JOptionPane.YES_OPTION != option) {
                        return;
                    }
                }

                wndTablePlain.setItems(SignatureSettings.createPlainDefaults());
                updateControlsState();

                dirty();

            } catch (Exception ex) {
                ((IUIMessageHandler) Context.getInstance().get(IUIMessageHandler.class)).showException(ex);
            }
        }
    }

    /**
     * Returns the same object passed to the constructor, which apply() updates from the tables
     * after each change that passes the checks in dirty().
     */
    public ISignatureSettings getSignatureSettings() {
        return signatureSettings;
    }

    /**
     * Fixed help link for this panel.
     */
    public OnlineHelpUrl getHelpUrl() {
        return OnlineHelpUrl.SIGNATURE_POSITION_PANEL;
    }
}
