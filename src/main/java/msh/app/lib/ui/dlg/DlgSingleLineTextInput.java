/*
 * Builds a dialog that collects one line of text, assembling the whole Swing layout in the
 * constructor, with a description banner on top, a label, text field and optional example label in
 * the middle, and OK/Cancel at the bottom right. Callers set up the texts and the initial input
 * through the setters, show the dialog through DlgBase, and then read the trimmed input. A
 * document listener on the text field calls updateControlsState after every edit, so OK is enabled
 * only while the trimmed text is non-empty. OK and Cancel close the dialog with the matching
 * DialogResult.
 */
package msh.app.lib.ui.dlg;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.border.MatteBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IUIMessageHandler;
import msh.lib.ui.WindowPersistState;
import msh.lib.ui.dlg.DialogResult;
import msh.lib.ui.dlg.DlgBase;

/**
 * Dialog allowing to input a single line of text.
 */
public class DlgSingleLineTextInput extends DlgBase {

    private static final long serialVersionUID = 8630714836751048913L;
    // Content pane
    private JPanel wndContentPane;
    // Text input
    private JTextField wndTextFieldAddress;
    // Buttons
    private JButton wndButtonOK;
    // Dialog components
    private JLabel wndLabelInput;
    private JLabel wndLabelDescription;
    // Application context
    private final IContext context;
    // Example label
    private JLabel wndLabelExample;

    // Class handling text change events in the 'input' text fields
    private final class InputTextListener implements DocumentListener {

        /**
         * Recomputes the OK state after characters are deleted. A failure is shown through the
         * context's IUIMessageHandler, and it is dropped silently when there is no context or no
         * handler.
         */
        @Override
        public void removeUpdate(DocumentEvent ev) {
            try {
                updateControlsState();
            } catch (Exception ex) {
                if (context != null) {
                    IUIMessageHandler uiHandler = (IUIMessageHandler) context.get(IUIMessageHandler.class);
                    if (uiHandler != null) {
                        uiHandler.showException(ex);
                    }
                }
            }
        }

        /**
         * Same handling as removeUpdate, run after characters are inserted.
         */
        @Override
        public void insertUpdate(DocumentEvent ev) {
            try {
                updateControlsState();
            } catch (Exception ex) {
                if (context != null) {
                    IUIMessageHandler uiHandler = (IUIMessageHandler) context.get(IUIMessageHandler.class);
                    if (uiHandler != null) {
                        uiHandler.showException(ex);
                    }
                }
            }
        }

        /**
         * Same handling as removeUpdate, run for attribute changes, so every kind of document
         * event leads to the same recalculation.
         */
        @Override
        public void changedUpdate(DocumentEvent ev) {
            try {
                updateControlsState();
            } catch (Exception ex) {
                if (context != null) {
                    IUIMessageHandler uiHandler = (IUIMessageHandler) context.get(IUIMessageHandler.class);
                    if (uiHandler != null) {
                        uiHandler.showException(ex);
                    }
                }
            }
        }
    }

    /**
     * Construct the dialog
     * Initialize components.
     *
     * @param owner   - Owner window.
     * @param context - Application context.
     */
    public DlgSingleLineTextInput(JFrame owner, IContext context) {
        super(owner);

        this.context = context;

        // Placeholder title. Nothing in this class replaces it, so callers set the real one
        // through the inherited setTitle.
        setTitle("(empty)");
        setBounds(100, 100, 371, 253);

        wndContentPane = new JPanel();
        setContentPane(wndContentPane);
        wndContentPane.setLayout(new BorderLayout(0, 0));

        wndLabelDescription = new JLabel("(empty)");
        wndLabelDescription.setForeground(Color.WHITE);
        wndLabelDescription.setBackground(Color.DARK_GRAY);
        // Only the bottom edge gets a 1-pixel line, which separates the dark banner from the
        // content below it.
        wndLabelDescription.setBorder(new MatteBorder(0, 0, 1, 0, SystemColor.inactiveCaption));
        wndLabelDescription.setOpaque(true);
        // Stays hidden until setDlgDescriptionVisible(true) is called. Setting the text with
        // setDlgDescription does not show the banner.
        wndLabelDescription.setVisible(false);
        wndContentPane.add(wndLabelDescription, BorderLayout.NORTH);

        JPanel panelCenter = new JPanel();
        wndContentPane.add(panelCenter, BorderLayout.CENTER);
        panelCenter.setLayout(new BorderLayout(0, 0));

        JPanel panelSouth = new JPanel();
        // The cast works because a new JPanel uses a FlowLayout by default. Right alignment pushes
        // the buttons to the right edge.
        FlowLayout flowLayout = (FlowLayout) panelSouth.getLayout();
        flowLayout.setAlignment(FlowLayout.RIGHT);
        panelCenter.add(panelSouth, BorderLayout.SOUTH);

        JPanel panelOkCancel = new JPanel();
        panelSouth.add(panelOkCancel);
        // One row with any number of columns makes the two buttons the same width, with a 5-pixel
        // gap between them.
        panelOkCancel.setLayout(new GridLayout(1, 0, 5, 0));

        wndButtonOK = new JButton("OK");
        wndButtonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // An exception thrown by close is only printed, so the dialog stays open.
                    DlgSingleLineTextInput.this.close(DialogResult.OK);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // Starts disabled because the field starts empty. The updateControlsState call at the end
        // of the constructor recomputes this anyway.
        wndButtonOK.setEnabled(false);
        panelOkCancel.add(wndButtonOK);

        JButton buttonCancel = new JButton("Cancel");
        buttonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    DlgSingleLineTextInput.this.close(DialogResult.Cancel);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        panelOkCancel.add(buttonCancel);

        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setBorder(null);
        panelCenter.add(scrollPane, BorderLayout.CENTER);

        JPanel panelList = new JPanel();
        scrollPane.setViewportView(panelList);

        // construct "Text input" UI
        wndLabelInput = new JLabel("(empty)");
        wndTextFieldAddress = new JTextField();
        // The listener is attached during construction, so a later setDlgInput call also fires
        // document events and updates the OK button.
        wndTextFieldAddress.getDocument().addDocumentListener(new InputTextListener());
        // Links the label to the field, so the label's mnemonic moves focus to the text field.
        wndLabelInput.setLabelFor(wndTextFieldAddress);
        wndTextFieldAddress.setColumns(10);

        // Label with example, hidden until an example is set
        wndLabelExample = new JLabel(".");
        // Hidden until setDlgExampleDescription supplies a text.
        wndLabelExample.setVisible(false);

        GroupLayout gl = new GroupLayout(panelList);
        // Label, field and example share one column between two container gaps. The label and
        // field have a maximum size of Short.MAX_VALUE, so they stretch as the dialog widens.
        gl.setHorizontalGroup(
                gl.createParallelGroup(GroupLayout.Alignment.TRAILING)
                        .addGroup(gl.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(gl.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(wndLabelInput, GroupLayout.DEFAULT_SIZE, 1, Short.MAX_VALUE)
                                        .addComponent(wndTextFieldAddress, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                                        .addComponent(wndLabelExample))
                                .addContainerGap())
        );
        // The rows are stacked vertically. The final gap is at least 99 pixels and can grow, so
        // extra height collects below the example label instead of stretching the field.
        gl.setVerticalGroup(
                gl.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(gl.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(wndLabelInput)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(wndTextFieldAddress, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(wndLabelExample)
                                .addContainerGap(99, Short.MAX_VALUE))
        );

        panelList.setLayout(gl);

        // setup window
        getRootPane().setDefaultButton(wndButtonOK);

        // Restore previous window location
        new WindowPersistState(context, this);

        // Update button state
        updateControlsState();
    }


    /**
     * @return the dialog's text input.
     */
    public String getDlgInput() {

        // Leading and trailing whitespace is removed, so "  abc " is returned as "abc".
        // Whitespace-only input gives "", although OK cannot be pressed in that state.
        return wndTextFieldAddress.getText().trim();
    }

    /**
     * @param input - Text input.
     */
    public void setDlgInput(String input) {

        // This fires document events, so the OK state follows the new text. For example,
        // setDlgInput("  ") leaves OK disabled.
        wndTextFieldAddress.setText(input);
        // Selecting the preset text lets the user's first keystroke replace it.
        wndTextFieldAddress.selectAll();
    }

    /**
     * Enables OK only when the text, after trimming, has at least one character. "   " gives
     * disabled and " a " gives enabled. It is called once from the constructor and after every
     * document change.
     */
    private void updateControlsState() {

        // Put in local variable
        boolean enableButtonOK = !wndTextFieldAddress.getText().trim().isEmpty();

        // Update control state
        wndButtonOK.setEnabled(enableButtonOK);
    }

    /**
     * Set dialog input caption / label.
     *
     * @param label            - Label to display input.
     * @param displayedMnemonic - Mnemonic associated with input text field.
     */
    public void setDlgInputLabel(String label, char displayedMnemonic) {

        wndLabelInput.setText(label);
        // Because of setLabelFor, pressing this mnemonic focuses the text field.
        wndLabelInput.setDisplayedMnemonic(displayedMnemonic);
    }

    /**
     * Set dialog description. This is a label displayed
     * inside the dialog.
     *
     * @param description Dialog description.
     */
    public void setDlgDescription(String description) {

        // The text is wrapped in a one-cell HTML table with 5-pixel padding, so long descriptions
        // wrap and keep a margin. The description is inserted as-is, so any HTML tags in it are
        // rendered as markup. Visibility is left unchanged.
        wndLabelDescription.setText("<html><table cellpadding='5'>"
                + "<tr><td>" + description + "</td></tr></table></html>");

    }

    /**
     * Set label with example input.
     *
     * @param desc - Example description.
     */
    public void setDlgExampleDescription(String desc) {

        // Setting any example text also shows the label. There is no method here that hides it
        // again.
        wndLabelExample.setText(desc);
        wndLabelExample.setVisible(true);
    }

    /**
     * set dialog description (as label) visibility.
     *
     * @param visible - visibility state.
     */
    public void setDlgDescriptionVisible(boolean visible) {

        // The banner is hidden after construction, so callers must pass true here for a
        // description to appear.
        wndLabelDescription.setVisible(visible);
    }
}
