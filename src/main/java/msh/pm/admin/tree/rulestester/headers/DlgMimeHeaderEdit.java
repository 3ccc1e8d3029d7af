/*
 * Dialog for entering a new MIME header or changing an existing one as a name/value pair. The
 * constructor fills the two fields from the given header (or leaves them empty when it is null),
 * lays them out in a two-column grid above a right-aligned OK/Cancel row, and wires both buttons
 * to close the dialog with a matching DialogResult. OK stays disabled while the name is blank, and
 * the caller reads the entered pair through getHeader once the dialog has closed.
 */
package msh.pm.admin.tree.rulestester.headers;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Objects;
import java.util.Optional;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import msh.app.lib.MimeHeader;
import msh.lib.base.iface.IContext;
import msh.lib.ui.dlg.DialogResult;
import msh.lib.ui.dlg.DlgBase;
import msh.lib.ui.textfield.TextFieldHelper;

public class DlgMimeHeaderEdit extends DlgBase {

  // region Fields

  private final JTextField wndTextFieldName = new JTextField(30);
  private final JTextField wndTextFieldValue = new JTextField(30);
  private final JButton wndButtonOk = new JButton("OK");
  private final JButton wndButtonCancel = new JButton("Cancel");

  // endregion

  // region API

  public DlgMimeHeaderEdit(IContext context, MimeHeader header) {
    super(context);
    // A null header means add mode, and any non-null header means edit mode, so the title follows
    // the same test that decides whether the fields are prefilled.
    setTitle(Objects.isNull(header) ? "Add header" : "Edit header");

    // A null name or value inside an existing header is shown as an empty field rather than passed
    // to setText.
    Optional.ofNullable(header).ifPresent(value -> {
      wndTextFieldName.setText(Optional.ofNullable(value.getName()).orElse(""));
      wndTextFieldValue.setText(Optional.ofNullable(value.getValue()).orElse(""));
    });
    wndTextFieldName.setToolTipText("For example X-Mailer");

    JPanel wndPanelFields = new JPanel(new GridBagLayout());
    addRow(wndPanelFields, 0, "Name:", wndTextFieldName);
    addRow(wndPanelFields, 1, "Value:", wndTextFieldValue);

    JPanel wndPanelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
    wndPanelButtons.add(wndButtonOk);
    wndPanelButtons.add(wndButtonCancel);

    JPanel wndPanelContent = new JPanel(new BorderLayout(0, 10));
    wndPanelContent.setBorder(new EmptyBorder(10, 10, 10, 10));
    wndPanelContent.add(wndPanelFields, BorderLayout.NORTH);
    wndPanelContent.add(wndPanelButtons, BorderLayout.SOUTH);

    setContentPane(wndPanelContent);
    // Enter triggers OK, but Swing does not fire a disabled default button, so Enter does nothing
    // while the name is blank.
    getRootPane().setDefaultButton(wndButtonOk);

    wndButtonOk.addActionListener(event -> close(DialogResult.OK));
    wndButtonCancel.addActionListener(event -> close(DialogResult.Cancel));
    // Only the name field is watched because the OK state depends on the name alone.
    TextFieldHelper.addListener(wndTextFieldName, this::updateControlsState);

    // The listener reacts only to later edits, so the initial state is set here; a new header
    // therefore opens with OK disabled.
    updateControlsState();
    pack();
    // Keeps the height chosen by pack and raises only the minimum width.
    setMinimumSize(new Dimension(420, getHeight()));
    setLocationRelativeTo(getOwner());
  }

  public MimeHeader getHeader() {
    // Only the name is trimmed, so " X-Mailer " becomes "X-Mailer" while leading or trailing
    // spaces in the value are kept.
    return MimeHeader.of(wndTextFieldName.getText().trim(), wndTextFieldValue.getText());
  }

  // endregion

  // region Helpers

  private static void addRow(JPanel panel, int row, String labelText, JTextField textField) {
    // The label keeps the default relative column, so being first in its row it lands in column 0;
    // the 8-pixel right inset separates it from the field.
    var constraints = new GridBagConstraints();
    constraints.gridy = row;
    constraints.insets = new Insets(4, 0, 4, 8);
    constraints.anchor = GridBagConstraints.WEST;
    var wndLabel = new JLabel(labelText);
    wndLabel.setLabelFor(textField);
    panel.add(wndLabel, constraints);

    // GridBagLayout copies the constraints on add, so changing the same object here affects only
    // the text field.
    constraints.gridx = 1;
    constraints.insets = new Insets(4, 0, 4, 0);
    // Horizontal fill with weight 1 makes the field take all extra width while the label column
    // keeps its natural size.
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.weightx = 1;
    panel.add(textField, constraints);
  }

  private void updateControlsState() {
    // isBlank makes a whitespace-only name count as empty, which matches the trim in getHeader: an
    // accepted name is never empty after trimming.
    wndButtonOk.setEnabled(!wndTextFieldName.getText().isBlank());
  }

  // endregion
}
