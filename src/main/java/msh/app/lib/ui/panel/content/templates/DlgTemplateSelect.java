/*
 * Lets the user pick a template from the application's TemplateCollection through a split pane and
 * OK/Cancel buttons below it. The split pane has the template list on the left and, on the right,
 * a preview of the selected template's HTML and text content. Each selection change refreshes the
 * preview and enables OK only while an id is selected. The caller can preselect a template with
 * setSelectedTemplateId and, after OK, read the choice through getSelectedTemplate. The split
 * divider position is kept in user Preferences, restored when the dialog is built and saved again
 * on every move.
 */
package msh.app.lib.ui.panel.content.templates;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import msh.app.lib.templates.Template;
import msh.app.lib.templates.TemplateCollection;
import msh.app.lib.ui.template.PanelListTemplates;
import msh.app.lib.ui.template.PanelTemplatesPreview;
import msh.lib.base.helpers.StringHelper;
import msh.lib.base.iface.IContext;
import msh.lib.ui.WindowPersistState;
import msh.lib.ui.dlg.DialogResult;
import msh.lib.ui.dlg.DlgBase;
import msh.lib.ui.dlg.DlgMshException;

public class DlgTemplateSelect extends DlgBase {
    private final IContext context;
    private JButton wndButtonCancel;
    private JPanel panelBackground;
    private JButton wndButtonOK;
    private PanelListTemplates wndPanelTemplatesList;
    private PanelTemplatesPreview wndPanelTemplatesPreview;
    private JSplitPane wndSplitPane;
    /**
     * Preferences node named after this class's fully qualified name, so every instance of the
     * dialog shares it; it holds only the divider location.
     */
    private Preferences pref = Preferences.userRoot().node(this.getClass().getName());

    public DlgTemplateSelect(JFrame parent, IContext context, String title) {
        super(parent);
        this.context = context;

        // Must run before everything below, because it creates every wnd field that the listeners
        // and the preferences code use.
        this.$$$setupUI$$$();

        setTitle(title);
        new WindowPersistState(context, this);

        // Looked up from the context registry; getSelectedTemplate repeats the lookup, so both use
        // whatever the context holds at call time.
        TemplateCollection templatesDescCollection = context.get(TemplateCollection.class);

        // On each selection change the selected id is resolved against the collection; if no id is
        // selected or no template has that id, the preview keeps its previous content, but the OK
        // state is still recomputed.
        wndPanelTemplatesList.addSelectionListener(e -> {
            try {
                wndPanelTemplatesList.getSelectedTemplateId()
                        .flatMap(templatesDescCollection::findById)
                        .ifPresent(template -> wndPanelTemplatesPreview.setPreviewContent(template.html().content(), template.text().content()));

                updateControlsState();
            } catch (Exception ex) {
                DlgMshException.showDialog(context, ex);
            }
        });
        // The selection listener is attached before the list is filled, so any selection events
        // raised while loading also reach the preview.
        wndPanelTemplatesList.setTemplatesDescCollection(templatesDescCollection);
        wndButtonOK.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    close(DialogResult.OK);
                } catch (Exception ex) {
                    DlgMshException.showDialog(context, ex);
                }
            }
        });
        wndButtonCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    close(DialogResult.Cancel);
                } catch (Exception ex) {
                    DlgMshException.showDialog(context, ex);
                }
            }
        });
        // Each divider move is written to Preferences at once; the property name is compared
        // case-insensitively, and other property changes are ignored.
        wndSplitPane.addPropertyChangeListener(evt -> {
            try {
                if (StringHelper.equalsIgnoreCase(evt.getPropertyName(), "dividerLocation")) {
                    saveWndPrefs();
                }
            } catch (Exception ex) {
            }
        });
        // Runs after the divider listener is attached, so restoring the location fires a
        // dividerLocation change that writes the same value straight back.
        loadWndPrefs();

        setMinimumSize(new Dimension(600, 400));
    }

    private void saveWndPrefs() {
        pref.putInt("dlgTemplateSelect.splitPane.dividerLocation", wndSplitPane.getDividerLocation());
    }

    private void loadWndPrefs() {
        // Falls back to 250 when nothing has been stored yet, for example the first time the
        // dialog opens.
        wndSplitPane.setDividerLocation(pref.getInt("dlgTemplateSelect.splitPane.dividerLocation", 250));
    }

    /**
     * Called from the setup method before any layout, so that the root panel laid out below is the
     * contentPanel inherited from DlgBase.
     */
    private void createUIComponents() {
        panelBackground = contentPanel;
    }

    /**
     * Resolves the current list selection to a Template; orElseThrow raises NoSuchElementException
     * when nothing is selected or the collection has no template with that id, so read it only
     * after the dialog closes with OK.
     */
    public Template getSelectedTemplate() {
        TemplateCollection templateCollection = context.get(TemplateCollection.class);
        return wndPanelTemplatesList.getSelectedTemplateId()
                .flatMap(templateCollection::findById)
                .orElseThrow();
    }

    /**
     * Refreshes the OK button directly after preselecting, so its state matches the selection
     * whether or not selecting fires the list's listener.
     */
    public void setSelectedTemplateId(String selectedTemplateId) {
        wndPanelTemplatesList.selectTemplateWithId(selectedTemplateId);
        updateControlsState();
    }

    private void updateControlsState() {
        // OK is enabled exactly when the list reports a selected id, and disabled otherwise.
        wndPanelTemplatesList.getSelectedTemplateId().ifPresentOrElse(t -> wndButtonOK.setEnabled(true), () -> wndButtonOK.setEnabled(false));
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        createUIComponents();
        // Two rows by three columns: row 0 holds the split pane across all three columns; row 1
        // has a growing spacer in column 0 that pushes OK and Cancel to the right.
        panelBackground.setLayout(new GridLayoutManager(2, 3, new Insets(0, 0, 0, 0), -1, -1));
        wndButtonCancel = new JButton();
        wndButtonCancel.setText("Cancel");
        panelBackground.add(wndButtonCancel, new GridConstraints(1, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        wndButtonOK = new JButton();
        wndButtonOK.setText("OK");
        panelBackground.add(wndButtonOK, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        wndSplitPane = new JSplitPane();
        // Minimum and preferred size are both 200 by 200.
        panelBackground.add(wndSplitPane, new GridConstraints(0, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, new Dimension(200, 200), new Dimension(200, 200), null, 0, false));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1));
        wndSplitPane.setLeftComponent(panel1);
        final JLabel label1 = new JLabel();
        label1.setText("Templates");
        panel1.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        wndPanelTemplatesList = new PanelListTemplates();
        panel1.add(wndPanelTemplatesList.$$$getRootComponent$$$(), new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1));
        wndSplitPane.setRightComponent(panel2);
        final JLabel label2 = new JLabel();
        label2.setText("Preview");
        panel2.add(label2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        wndPanelTemplatesPreview = new PanelTemplatesPreview();
        panel2.add(wndPanelTemplatesPreview.$$$getRootComponent$$$(), new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        final Spacer spacer1 = new Spacer();
        panelBackground.add(spacer1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null, 0, false));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return panelBackground;
    }

}
