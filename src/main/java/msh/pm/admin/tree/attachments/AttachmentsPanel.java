/*
 * Lets the user manage the stored attachments held in the context. They appear in a name-sorted
 * table with an Add button and an Actions popup offering Rename, Remove and Remove All. Each
 * action first changes the context's StoredAttachmentCollection and then the table's own list, so
 * the two stay in step. Every change to the table model sends a dirty command for the server.
 * Removing an attachment first reports any policy rules whose add-attachment actions point at it,
 * then asks for confirmation.
 */
package msh.pm.admin.tree.attachments;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.Files;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.border.MatteBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import msh.app.lib.Rule;
import msh.app.lib.action.desc.AttachAddActionDesc;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.action.iface.IActionDescCollection;
import msh.app.lib.attachments.StoredAttachment;
import msh.app.lib.attachments.StoredAttachmentCollection;
import msh.app.lib.policyrules.IPolicyRulesGroup;
import msh.app.lib.ui.commands.CmdDirty;
import msh.lib.base.dispatcher.CommandsDispatcher;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IServerDesc;
import msh.lib.base.iface.IUIEnvContext;
import msh.lib.base.iface.IUIMessageHandler;
import msh.lib.ui.MshIcon;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;
import msh.lib.ui.panel.AbstractContentPanel;

import org.apache.commons.io.FileUtils;

public class AttachmentsPanel extends AbstractContentPanel {
    private static final long serialVersionUID = 1L;

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes; the same constant drives the size check and the error
     * text, where byteCountToDisplaySize renders it as "10 MB".
     */
    private static final long MAX_ATTACHMENT_SIZE_BYTES = 10 * 1024 * 1024;
    private final IPolicyRulesGroup policyRules;
    private final IServerDesc serverDesc;
    private final IContext context;
    /**
     * Taken from the context and edited in place; the table works on a separate list copied from
     * it at construction, so every edit below must update both.
     */
    private final StoredAttachmentCollection attachmentCollection;
    private final AttachmentsTable wndTable;
    private final JButton wndButtonAdd;
    private final JButton wndButtonActions;

    /**
     * Holds Rename, a separator, Remove and Remove All, and opens under the Actions button.
     */
    private final JPopupMenu wndPopupMenuActions = new JPopupMenu();
    private final JMenuItem wndMenuItemRename;
    private final JMenuItem wndMenuItemRemove;

    public AttachmentsPanel(IContext context, IServerDesc serverDesc, IPolicyRulesGroup policyRules) {
        this.context = context;
        this.serverDesc = serverDesc;
        this.policyRules = policyRules;
        this.attachmentCollection = (StoredAttachmentCollection) context.get(StoredAttachmentCollection.class);

        final JPanel panel = new JPanel();
        panel.setBorder(null);
        panel.setLayout(new BorderLayout(0, 0));

        final JPanel panelButtons = new JPanel();
        final FlowLayout flowLayout = (FlowLayout) panelButtons.getLayout();
        flowLayout.setVgap(10);
        flowLayout.setAlignment(FlowLayout.LEFT);
        panel.add(panelButtons, BorderLayout.NORTH);

        final JPanel panelButtonsGrid = new JPanel();
        panelButtons.add(panelButtonsGrid);
        panelButtonsGrid.setLayout(new GridLayout(1, 0, 5, 0));

        this.wndButtonAdd = new JButton("Add Attachment...");
        this.wndButtonAdd.addActionListener(new ButtonAddActionListener());
        panelButtonsGrid.add(this.wndButtonAdd);

        this.wndButtonActions = new JButton("Actions");
        this.wndButtonActions.setIcon(MshIcon.ARROW_DOWN_MENU);
        this.wndButtonActions.addActionListener(new ButtonActionsActionListener());
        panelButtonsGrid.add(this.wndButtonActions);

        final JScrollPane scrollPane = new JScrollPane();
        scrollPane.setBorder(new MatteBorder(1, 0, 0, 0, Color.GRAY));
        panel.add(scrollPane, BorderLayout.CENTER);

        // The table model gets a new list collected from the collection's stream, so changes to
        // the model alone never reach the collection.
        this.wndTable = new AttachmentsTable(this.attachmentCollection.stream().collect(Collectors.toList()));
        scrollPane.setViewportView(this.wndTable);
        setLayout(new BorderLayout(0, 0));
        add(panel);

        this.wndMenuItemRename = new JMenuItem("Rename...");
        this.wndMenuItemRename.addActionListener(new ButtonRenameActionListener());
        this.wndPopupMenuActions.add(this.wndMenuItemRename);

        this.wndPopupMenuActions.add(new JSeparator());
        this.wndMenuItemRemove = new JMenuItem("Remove");
        this.wndMenuItemRemove.addActionListener(new ButtonRemoveActionListener());
        this.wndPopupMenuActions.add(this.wndMenuItemRemove);

        final JMenuItem wndMenuItemRemoveAll = new JMenuItem("Remove All");
        wndMenuItemRemoveAll.addActionListener(new ButtonRemoveAllActionListener());
        this.wndPopupMenuActions.add(wndMenuItemRemoveAll);

        this.wndTable.getSelectionModel().addListSelectionListener(event -> updateControlsState());
        // Every model change (add, rename, remove, clear) reaches TableModelListenerImpl, which
        // marks the server dirty.
        this.wndTable.getTableModel().addTableModelListener(new TableModelListenerImpl());

        // Sorting before selecting row 0 makes the first name in ascending order the initial
        // selection, and the scroll shows the top of the table.
        this.wndTable.sort();
        if (!this.attachmentCollection.isEmpty()) {
            this.wndTable.setRowSelectionInterval(0, 0);
            this.wndTable.scrollRectToVisible(new Rectangle(0, 0, 1, 1));
        }

        // With an empty collection nothing is selected, so this leaves Rename and Remove disabled
        // from the start.
        updateControlsState();
    }

    @Override
    public String getTitle() {
        return "Attachments";
    }

    @Override
    public OnlineHelpUrl getHelpUrl() {
        return OnlineHelpUrl.ATTACHMENTS_PANEL;
    }

    public StoredAttachmentCollection getAttachmentCollection() {
        return this.attachmentCollection;
    }

    /**
     * Runs later on the event thread so the state is read after the current event, including any
     * selection change made in it, has finished; the null check returns early while the rename
     * item is not yet assigned.
     */
    private void updateControlsState() {
        SwingUtilities.invokeLater(() -> {
            if (Objects.isNull(this.wndMenuItemRename)) {
                return;
            }

            // Rename and Remove need exactly one selected row because both call the table's
            // getSelectedAttachment; Remove All is never disabled here.
            final boolean enable = this.wndTable.getSelectedRowCount() == 1;
            this.wndMenuItemRename.setEnabled(enable);
            this.wndMenuItemRemove.setEnabled(enable);
        });
    }

    private void addAttachmentAction() {
        try {
            final IUIEnvContext env = (IUIEnvContext) this.context.get(IUIEnvContext.class);
            final JFileChooser fileChooser = new JFileChooser();
            fileChooser.setDialogTitle("Add Attachment");

            // Cancelling or closing the chooser returns without any change.
            if (fileChooser.showOpenDialog(env.getMainFrame()) != JFileChooser.APPROVE_OPTION) {
                return;
            }

            final File file = fileChooser.getSelectedFile();
            // The size is checked before the contents are read; File.length gives 0 for a missing
            // file, so such a file passes here and the read below fails into the catch.
            if (file.length() > MAX_ATTACHMENT_SIZE_BYTES) {
                this.context.getAs(IUIMessageHandler.class).showErrorMessage("The selected file is too big. Maximum attachment size is %s."
                        .formatted(FileUtils.byteCountToDisplaySize(MAX_ATTACHMENT_SIZE_BYTES)));
                return;
            }

            // The file bytes are read while the arguments are evaluated, before putAttachment, so
            // a read failure leaves both the collection and the table unchanged. The file name is
            // passed as both of the first two arguments.
            final StoredAttachment attachment = StoredAttachment.create(
                    file.getName(),
                    file.getName(),
                    probeContentType(file),
                    FileUtils.readFileToByteArray(file));
            this.attachmentCollection.putAttachment(attachment);
            // The table appends, re-sorts, then selects and scrolls to the new row; the model
            // change also marks the server dirty.
            this.wndTable.addAttachment(attachment);
            updateControlsState();
        } catch (Exception ex) {
            ((IUIMessageHandler) this.context.get(IUIMessageHandler.class)).showException(ex);
        }
    }

    /**
     * Files.probeContentType may return null when it cannot determine a type; that and any
     * exception both fall back to application/octet-stream.
     */
    private String probeContentType(File file) {
        try {
            return Optional.ofNullable(Files.probeContentType(file.toPath()))
                    .orElse("application/octet-stream");
        } catch (Exception ignore) {
        }

        return "application/octet-stream";
    }

    // Lists the policy rules whose actions add the given stored attachment.
    private Optional<String> buildUsedByMessage(StoredAttachment attachment) {
        // Walks three levels: each top-level action of the policy group, that action's actions,
        // and, for those that are a Rule, the rule's actions. A match is an AttachAddActionDesc
        // marked as using a stored attachment whose id equals the attachment's id.
        final StringBuilder builder = new StringBuilder();
        for (IActionDesc policyGroupActions : this.policyRules.getActions()) {
            final IActionDescCollection groupActions = policyGroupActions.getActions();
            for (IActionDesc groupAction : groupActions) {
                if (groupAction instanceof Rule) {
                    final Rule rule = (Rule) groupAction;
                    final IActionDescCollection ruleActions = rule.getActions();
                    for (IActionDesc ruleAction : ruleActions) {
                        if (ruleAction instanceof AttachAddActionDesc) {
                            final AttachAddActionDesc addAct = (AttachAddActionDesc) ruleAction;
                            if (addAct.isStoredAttachment() && addAct.getAttachmentId().equals(attachment.id())) {
                                // Each match adds one HTML line with the rule's name, so a rule
                                // with two matching actions is listed twice.
                                builder.append("[Policy] <b>%s</b><br>".formatted(rule.getActionName()));
                            }
                        }
                    }
                }
            }
        }

        // No match leaves the builder empty and gives Optional.empty, which skips the warning in
        // the remove action.
        return builder.isEmpty() ? Optional.empty() : Optional.of(builder.toString());
    }

    final private class TableModelListenerImpl implements TableModelListener {
        @Override
        public void tableChanged(TableModelEvent event) {
            try {
                // Dispatch failures are swallowed so that an edit already applied to the table is
                // not interrupted.
                CommandsDispatcher.getInstance().sendCommand(new CmdDirty(AttachmentsPanel.this.serverDesc));
            } catch (Exception e) {
            }
        }
    }

    final private class ButtonAddActionListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent ev) {
            addAttachmentAction();
        }
    }

    final private class ButtonRenameActionListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                final IUIEnvContext env = (IUIEnvContext) AttachmentsPanel.this.context.get(IUIEnvContext.class);
                // Relies on a single selected row, which the enable rule in updateControlsState
                // ensures for this menu item.
                final StoredAttachment attachment = AttachmentsPanel.this.wndTable.getSelectedAttachment();
                final String newName = JOptionPane.showInputDialog(env.getMainFrame(), "Attachment name:", attachment.name());
                // Cancel returns null, and blank input is ignored; any other name is stored
                // trimmed, so "  Logo " becomes "Logo".
                if (Objects.isNull(newName) || newName.trim().isEmpty()) {
                    return;
                }
                final StoredAttachment renamed = attachment.withName(newName.trim());
                // The renamed value goes into the collection first, then replaces the selected
                // table row, which is re-sorted into its new place in name order.
                AttachmentsPanel.this.attachmentCollection.putAttachment(renamed);
                AttachmentsPanel.this.wndTable.replaceSelectedAttachment(renamed);
                AttachmentsPanel.this.updateControlsState();
            } catch (Exception ex) {
                ((IUIMessageHandler) AttachmentsPanel.this.context.get(IUIMessageHandler.class)).showException(ex);
            }
        }
    }

    final private class ButtonRemoveActionListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                final IUIEnvContext env = (IUIEnvContext) AttachmentsPanel.this.context.get(IUIEnvContext.class);
                final StoredAttachment attachment = AttachmentsPanel.this.wndTable.getSelectedAttachment();
                // The list of using rules is only informational; the confirmation below is still
                // shown and removal can proceed.
                AttachmentsPanel.this.buildUsedByMessage(attachment)
                        .ifPresent(message -> AttachmentsPanel.this.context.getAs(IUIMessageHandler.class).showInformationMessage(
                                "<html>There are rules which uses this attachment:<br> %s</html>"
                                        .formatted(message)));

                final int option = JOptionPane.showConfirmDialog(env.getMainFrame(), "<html>Are you sure you want to remove selected attachment?<br><b>%s</b></html>".formatted(attachment.name()), env.getAppName(), JOptionPane.YES_NO_OPTION);
                // JOptionPane.OK_OPTION and YES_OPTION are both 0, so Yes continues, and No or
                // closing the dialog returns.
                if (JOptionPane.OK_OPTION != option) {
                    return;
                }
                // Removal is by id in the collection; the table then drops the selected row and
                // selects a neighbouring one.
                AttachmentsPanel.this.attachmentCollection.removeById(attachment.id());
                AttachmentsPanel.this.wndTable.removeSelectedAttachment();
                AttachmentsPanel.this.updateControlsState();
            } catch (Exception ex) {
                ((IUIMessageHandler) AttachmentsPanel.this.context.get(IUIMessageHandler.class)).showException(ex);
            }
        }
    }

    final private class ButtonRemoveAllActionListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                final IUIEnvContext env = (IUIEnvContext) AttachmentsPanel.this.context.get(IUIEnvContext.class);
                // Unlike single removal, no check for rules that use the attachments is made
                // before this confirmation.
                final int option = JOptionPane.showConfirmDialog(env.getMainFrame(), "Are you sure you want to remove all attachments?", env.getAppName(), JOptionPane.YES_NO_OPTION);
                if (JOptionPane.OK_OPTION != option) {
                    return;
                }
                // Both the collection and the table list are emptied; the model's change event
                // marks the server dirty.
                AttachmentsPanel.this.attachmentCollection.clear();
                AttachmentsPanel.this.wndTable.removeAllAttachments();
                AttachmentsPanel.this.updateControlsState();
            } catch (Exception ex) {
                ((IUIMessageHandler) AttachmentsPanel.this.context.get(IUIMessageHandler.class)).showException(ex);
            }
        }
    }

    final private class ButtonActionsActionListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                final JButton button = (JButton) e.getSource();
                // Shows the popup at the button's lower-left corner so it opens just below it.
                AttachmentsPanel.this.wndPopupMenuActions.show(button, 0, button.getHeight());
            } catch (Exception ex) {
                ((IUIMessageHandler) AttachmentsPanel.this.context.get(IUIMessageHandler.class)).showException(ex);
            }
        }
    }

}
