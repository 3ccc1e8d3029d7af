/*
 * Swing panel for a save-attachments action with a single directory-path field. The constructor
 * lays out the label and field, loads the path from the descriptor, and listens to the field so
 * every edit reruns updateControlsState. That method enables OK only while the trimmed text is
 * non-empty. getDesc wraps the trimmed path in a new AttachSaveActionDesc.
 */
package msh.app.lib.ui.panel.action;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import msh.app.lib.action.desc.AttachSaveActionDesc;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.ui.DescPanelEvent;
import msh.app.lib.ui.panel.AbstractDescPanel;
import msh.lib.base.iface.IContext;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;

public class PanelActionAttachSave extends AbstractDescPanel<IActionDesc> {

    private static final long serialVersionUID = 4400414600771987894L;

    private IContext context;
    private JTextField wndTextFieldDirPath;

    /**
     * Create the panel.
     */
    public PanelActionAttachSave(IContext context, AttachSaveActionDesc desc) {

        this.context = context;

        JLabel lblType = new JLabel("Directory path:");
        lblType.setDisplayedMnemonic('d');

        wndTextFieldDirPath = new JTextField();
        wndTextFieldDirPath.setColumns(10);
        // All three document callbacks recompute the OK state, so typing, deleting and pasting all
        // keep the button current.
        wndTextFieldDirPath.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void removeUpdate(DocumentEvent e) {
                updateControlsState();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                updateControlsState();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateControlsState();
            }
        });

        GroupLayout groupLayout = new GroupLayout(this);
        // The field's preferred width is 1 px with an unbounded maximum, so it adds almost nothing
        // to the panel's preferred width but stretches to fill whatever width the panel gets.
        groupLayout.setHorizontalGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(groupLayout.createSequentialGroup().addContainerGap().addGroup(groupLayout
                        .createParallelGroup(Alignment.LEADING)
                        .addComponent(wndTextFieldDirPath, GroupLayout.DEFAULT_SIZE, 1, Short.MAX_VALUE)
                        .addComponent(lblType))
                .addContainerGap()));
        groupLayout.setVerticalGroup(groupLayout.createParallelGroup(Alignment.LEADING).addGroup(
                groupLayout.createSequentialGroup().addContainerGap().addComponent(lblType)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(wndTextFieldDirPath, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(1, Short.MAX_VALUE)));
        this.setLayout(groupLayout);

        // desc must be non-null. Setting non-empty text fires the document listener, but an empty
        // path may fire no event at all.
        wndTextFieldDirPath.setText(desc.getDirPath());

        // This explicit call makes sure an OK state is reported even when setText fired no
        // document event.
        updateControlsState();
    }

    @Override
    public IActionDesc getDesc() {

        // Trimming here matches the check in updateControlsState, so the stored path is exactly
        // what was validated.
        String dir = wndTextFieldDirPath.getText().trim();

        return new AttachSaveActionDesc(dir);
    }

    @Override
    public String getDescription() {
        return "Provide absolute directory path on server where attachments will be saved. You can use variables.";
    }

    @Override
    public String getWindowTitle() {
        return "Save Attachments";
    }

    @Override
    public void updateControlsState() {
        // A whitespace-only entry such as "   " trims to "" and keeps OK disabled.
        boolean enableButtonOK = !wndTextFieldDirPath.getText().trim().isEmpty();

        DescPanelEvent event = new DescPanelEvent(this);
        event.enableButtonOK = enableButtonOK;

        this.fireUpdateControlsEvent(event);
    }

    @Override
    public OnlineHelpUrl getHelpUrl() {
        return OnlineHelpUrl.ACTION_SAVE_ATTACHMENTS;
    }

}
