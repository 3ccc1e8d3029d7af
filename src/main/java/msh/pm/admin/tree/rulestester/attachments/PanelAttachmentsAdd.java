/*
 * Panel for picking files to attach to a rules tester message: an upload button, a remove button
 * and an AttachmentsTable in a scroll pane. Upload opens a multi-file chooser, reads each accepted
 * file fully into an Attachment and adds it to the table, while files over the size limit are
 * reported together in one warning instead. Remove deletes the selected row, and a selection
 * listener keeps that button enabled only while exactly one row is selected. Callers read the
 * result through getAttachmentCollection.
 */
package msh.pm.admin.tree.rulestester.attachments;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import io.vavr.control.Try;

import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import lombok.extern.slf4j.Slf4j;

import msh.app.lib.Attachment;
import msh.app.lib.AttachmentCollection;

import org.apache.commons.io.FileUtils;

@Slf4j
public class PanelAttachmentsAdd {
    // Files larger than this (10 MiB) are not added
    private static final long MAX_ATTACHMENT_SIZE = 10L * 1024 * 1024;

    private AttachmentsTable wndTableAttachments;
    private JButton wndButtonAdd;
    private JButton wndButtonRemove;
    private JPanel rootPanel;


    /**
     * The layout must be built first, since it creates the buttons and table the listeners attach
     * to; the final call disables Remove while nothing is selected.
     */
    public PanelAttachmentsAdd() {
        $$$setupUI$$$();
        wndButtonAdd.addActionListener(new ButtonAddActionListener(wndTableAttachments));
        wndButtonRemove.addActionListener(new ButtonRemoveActionListener(wndTableAttachments));
        updateControlsState();
    }


    private void createUIComponents() {
        wndTableAttachments = new AttachmentsTable();
        // Created ahead of the layout so the selection listener is in place before any rows exist.
        wndTableAttachments.getSelectionModel().addListSelectionListener(e -> updateControlsState());
    }


    private void $$$setupUI$$$() {
        createUIComponents();
        rootPanel = new JPanel();
        // Two-row grid: the button row on top, and below it the scroll pane, which wants to grow
        // and so takes the extra height.
        rootPanel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
        rootPanel.add(panel1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        wndButtonAdd = new JButton();
        wndButtonAdd.setText("Upload files...");
        panel1.add(wndButtonAdd);
        wndButtonRemove = new JButton();
        wndButtonRemove.setText("Remove");
        panel1.add(wndButtonRemove);
        final JScrollPane scrollPane1 = new JScrollPane();
        rootPanel.add(scrollPane1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
        scrollPane1.setViewportView(wndTableAttachments);
    }


    public JComponent $$$getRootComponent$$$() {
        return rootPanel;
    }


    private void updateControlsState() {
        var enableButtonRemove = (wndTableAttachments.getSelectedRowCount() == 1);
        wndButtonRemove.setEnabled(enableButtonRemove);
    }


    public AttachmentCollection getAttachmentCollection() {
        // This is the table's live collection, so it reflects later edits made in the panel.
        return wndTableAttachments.getAttachmentCollection();
    }




    private record ButtonAddActionListener(AttachmentsTable wndTableAttachments) implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            var fileChooser = new JFileChooser();
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fileChooser.setMultiSelectionEnabled(true);
            if (fileChooser.showDialog(null, "Select") != JFileChooser.APPROVE_OPTION) {
                return;
            }

            // Splits the chosen files into under the limit (false) and over the limit (true); a
            // file of exactly 10 MiB is still accepted, since only lengths above the limit count.
            var bySize = Arrays.stream(fileChooser.getSelectedFiles())
                    .collect(Collectors.partitioningBy((File file) -> file.length() > MAX_ATTACHMENT_SIZE));

            // Files that fail to read are dropped; each success is added on its own, so the table
            // re-sorts and selects it.
            bySize.get(false)
                    .stream()
                    .map(this::attachmentOf)
                    .flatMap(Optional::stream)
                    .forEach(wndTableAttachments::addAttachment);

            // All rejected files go into one warning, one name per line.
            if (!bySize.get(true).isEmpty()) {
                JOptionPane.showMessageDialog(
                        wndTableAttachments,
                        "Not added, larger than %s:%n%s"
                                .formatted(
                                        FileUtils.byteCountToDisplaySize(MAX_ATTACHMENT_SIZE),
                                        bySize.get(true)
                                                .stream()
                                                .map(File::getName)
                                                .collect(Collectors.joining(System.lineSeparator()))
                                ),
                        "Attachments",
                        JOptionPane.WARNING_MESSAGE
                );
            }
        }


        /**
         * Reads the whole file. A failed content type probe just leaves the type null, while a
         * read error is logged, shown in an error dialog and yields an empty result, so the file
         * is skipped.
         */
        private Optional<Attachment> attachmentOf(File file) {
            try {
                return Optional.of(
                        Attachment.of(
                                file.getName(),
                                Files.readAllBytes(file.toPath()),
                                Try.of(() -> Files.probeContentType(file.toPath())).getOrNull()
                        )
                );
            } catch (IOException e) {
                log.warn("Cannot read {}: {}", file, e.getMessage());
                JOptionPane.showMessageDialog(
                        wndTableAttachments,
                        "Cannot read %s: %s".formatted(file.getName(), e.getMessage()),
                        "Attachments",
                        JOptionPane.ERROR_MESSAGE
                );
            }

            return Optional.empty();

        }

    }




    private record ButtonRemoveActionListener(AttachmentsTable wndTableAttachments) implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            // After the removal, AttachmentsTable moves the selection to the neighbouring row.
            wndTableAttachments.removeSelectedAttachment();
        }
    }

}
