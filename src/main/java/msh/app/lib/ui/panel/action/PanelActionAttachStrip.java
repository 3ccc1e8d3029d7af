/*
 * Swing panel for a strip-attachments action with three inputs: a directory path, a template
 * chosen in a modal selection dialog, and a skip-inline-attachments text. The template is held
 * only as selectedTemplateId. The label beside the button just shows that template's name, taken
 * either from the context's TemplateCollection at construction or from the dialog's choice.
 * updateControlsState enables OK only when the trimmed path is non-empty and a template id is set.
 * It runs on every path edit, after a template is picked, and once at the end of construction.
 * getDesc builds a new AttachStripActionDesc from the trimmed path, the template id and the
 * trimmed skip text.
 */
package msh.app.lib.ui.panel.action;

import java.util.Objects;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import msh.app.lib.action.desc.AttachStripActionDesc;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.templates.Template;
import msh.app.lib.templates.TemplateCollection;
import msh.app.lib.ui.DescPanelEvent;
import msh.app.lib.ui.panel.AbstractDescPanel;
import msh.app.lib.ui.panel.content.templates.DlgTemplateSelect;
import msh.lib.base.helpers.StringHelper;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IUIEnvContext;
import msh.lib.ui.dlg.DialogResult;
import msh.lib.ui.dlg.DlgMshException;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;

public class PanelActionAttachStrip extends AbstractDescPanel<IActionDesc> {

    private static final long serialVersionUID = 4400414600771987894L;

    /**
     * This placeholder stays in the label whenever the descriptor's template id cannot be resolved
     * to a name.
     */
    private static final String NO_TEMPLATE_SELECTED = "(template not selected)";

    private final IContext context;
    private final JTextField wndTextFieldSkip;
    private final JButton wndButtonSelectTemplate;
    private final JLabel wndLabelTemplateName;
    private final JTextField wndTextFieldDirPath;

    /**
     * This id is what getDesc stores and what the OK check tests. The name label is display only.
     * It starts as the descriptor's id and may be null or empty.
     */
    private String selectedTemplateId;

    /**
     * Create the panel.
     */
    public PanelActionAttachStrip(final IContext context, final AttachStripActionDesc desc) {

        this.context = context;
        // The id is read before the controls are built so the name lookup below and the dialog
        // preselection can use it.
        selectedTemplateId = desc.getTemplateId();

        final JLabel wndLabelPath = new JLabel("Directory path:");
        wndLabelPath.setDisplayedMnemonic('d');

        wndTextFieldDirPath = new JTextField();
        wndTextFieldDirPath.setColumns(10);
        // Only the path field is watched. The skip field has no listener because it plays no part
        // in enabling OK.
        wndTextFieldDirPath.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void removeUpdate(final DocumentEvent e) {
                updateControlsState();
            }

            @Override
            public void insertUpdate(final DocumentEvent e) {
                updateControlsState();
            }

            @Override
            public void changedUpdate(final DocumentEvent e) {
                updateControlsState();
            }
        });

        final JLabel wndLabelTemplate = new JLabel("Template:");
        wndLabelTemplate.setDisplayedMnemonic('t');

        // This local shadows the final field. It is assigned to the field and also used directly
        // for the listener and the label link.
        final JButton wndButtonSelectTemplate = new JButton("Select...");
        this.wndButtonSelectTemplate = wndButtonSelectTemplate;
        wndButtonSelectTemplate.addActionListener(e -> onSelectTemplate());
        // Linking the label to the button lets its mnemonic move focus to the button.
        wndLabelTemplate.setLabelFor(wndButtonSelectTemplate);

        wndLabelTemplateName = new JLabel(NO_TEMPLATE_SELECTED);

        final JLabel wndLabelSkip = new JLabel("Skip inline attachments:");
        wndLabelSkip.setDisplayedMnemonic('s');

        wndTextFieldSkip = new JTextField();
        wndTextFieldSkip.setColumns(10);

        final GroupLayout groupLayout = new GroupLayout(this);
        // Every control sits in one leading-aligned column, with the button and name label side by
        // side. Both text fields use a 1 px preferred width and an unbounded maximum so they
        // stretch with the panel.
        groupLayout.setHorizontalGroup(
            groupLayout.createParallelGroup(Alignment.TRAILING)
                .addGroup(groupLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                        .addComponent(wndLabelPath)
                        .addComponent(wndTextFieldDirPath, GroupLayout.DEFAULT_SIZE, 1, Short.MAX_VALUE)
                        .addComponent(wndLabelTemplate)
                        .addGroup(groupLayout.createSequentialGroup()
                            .addComponent(wndButtonSelectTemplate)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(wndLabelTemplateName)
                        )
                        .addComponent(wndLabelSkip)
                        .addComponent(wndTextFieldSkip, GroupLayout.DEFAULT_SIZE, 1, Short.MAX_VALUE))
                    .addContainerGap()
                )
        );

        groupLayout.setVerticalGroup(
            groupLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(groupLayout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(wndLabelPath)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(wndTextFieldDirPath, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addComponent(wndLabelTemplate)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(wndButtonSelectTemplate)
                        .addComponent(wndLabelTemplateName)
                    )
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addComponent(wndLabelSkip)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(wndTextFieldSkip, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(1, Short.MAX_VALUE)
               )
        );
        this.setLayout(groupLayout);

        // If the context has no TemplateCollection, or findById yields an empty Optional, the
        // label keeps the placeholder text.
        final TemplateCollection templates = (TemplateCollection)context.get(TemplateCollection.class);
        if (Objects.nonNull(templates)) {
            templates.findById(selectedTemplateId).ifPresent(t -> wndLabelTemplateName.setText(t.name()));
        }

        // desc must be non-null. Setting the path may trigger the listener, but the skip field
        // triggers nothing.
        wndTextFieldDirPath.setText(desc.getDirPath());
        wndTextFieldSkip.setText(desc.getSkipInline());

        // The explicit call covers an empty path, where no document event may fire. It also
        // reflects the initial template id in the OK state.
        updateControlsState();
    }

    private void onSelectTemplate() {
        // Any exception in this method is shown through DlgMshException rather than propagating.
        // That includes a failed dereference when the context has no IUIEnvContext.
        try {
            final IUIEnvContext envContext = (IUIEnvContext)context.get(IUIEnvContext.class);
            final DlgTemplateSelect dlgTemplateSelect = new DlgTemplateSelect(
                envContext.getMainFrame(),
                context,
                "Select template"
            );

            // The dialog opens with the current template preselected, so reopening it shows the
            // existing choice.
            dlgTemplateSelect.setSelectedTemplateId(selectedTemplateId);
            final DialogResult result = dlgTemplateSelect.showDialog();
            // Any result other than OK, such as a cancel, leaves the id, the label and the OK
            // state unchanged.
            if (result != DialogResult.OK) {
                return;
            }

            final Template selectedTemplate = dlgTemplateSelect.getSelectedTemplate();
            // The id and the name come from the same Template, so the label always matches what
            // getDesc will store.
            selectedTemplateId = selectedTemplate.id();
            wndLabelTemplateName.setText(selectedTemplate.name());
            // The template is not tied to any document listener, so the OK state must be refreshed
            // here by hand.
            updateControlsState();
        }
        catch (Exception ex) {
            DlgMshException.showDialog(context, ex);
        }
    }

    @Override
    public IActionDesc getDesc() {
        final String dir = wndTextFieldDirPath.getText().trim();
        // The skip text is trimmed but never validated, so an empty value passes through as "".
        final String skip = wndTextFieldSkip.getText().trim();
        return new AttachStripActionDesc(dir, selectedTemplateId, skip);
    }

    @Override
    public String getDescription() {
        return "Provide an absolute directory path on the mail server where attachments will be saved. " +
               "Select a template which will be inserted into message. Variables can be used.";
    }

    @Override
    public String getWindowTitle() {
        return "Strip Attachments";
    }

    @Override
    public void updateControlsState() {
        // For example, a path of "/srv/att" with a null template id gives false, and so does a
        // template id with a path of "  ".
        final boolean enableButtonOK =
            !wndTextFieldDirPath.getText().trim().isEmpty() &&
            !StringHelper.isNullOrEmpty(selectedTemplateId);

        final DescPanelEvent event = new DescPanelEvent(this);
        event.enableButtonOK = enableButtonOK;

        fireUpdateControlsEvent(event);
    }

    @Override
    public OnlineHelpUrl getHelpUrl() {
        return OnlineHelpUrl.ACTION_STRIP_ATTACHMENTS;
    }

}
