package msh.app.lib.ui.wizard.scheduler;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Optional;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;

import msh.app.lib.req.desc.SchedulerReqDesc;
import msh.app.lib.req.desc.TimeRangeReqDesc;
import msh.app.lib.req.iface.IReqDesc;
import msh.app.lib.ui.dlg.DlgDesc;
import msh.app.lib.ui.dlg.timezones.DlgSelectTimezone;
import msh.app.lib.ui.dlg.timezones.TimezoneRepresentation;
import msh.app.lib.ui.panel.req.PanelReqTimeRangeEx;
import msh.app.lib.ui.wizard.IWizardPage;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IUIEnvContext;
import msh.lib.base.iface.IUIMessageHandler;
import msh.lib.ui.dlg.DialogResult;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;

public class WizardPageScheduler extends JPanel implements IWizardPage {
    private final IContext context;
    private final OnlineHelpUrl onlineHelpUrl;
    private JPanel panel;
    private JRadioButton wndRadioAlwaysOn;
    private JRadioButton wndRadioCustom;
    private JButton wndButtonAdd;
    private JButton wndButtonEdit;
    private JButton wndButtonRemove;
    private JTable wndTable;
    private JButton wndButtonTimeZone;
    private JLabel wndLabelTimeZone;
    private TimezoneRepresentation selectedTimeZone;
    private boolean isAdvanced = true;

    public WizardPageScheduler(final IContext context, final OnlineHelpUrl onlineHelpUrl) {
        this.context = context;
        this.onlineHelpUrl = onlineHelpUrl;

        $$$setupUI$$$();

        wndButtonAdd.addActionListener(e -> {
            try {
                final IUIEnvContext env = Optional.ofNullable(context.get(IUIEnvContext.class))
                        .map(IUIEnvContext.class::cast)
                        .orElseThrow();
                final TimeRangeReqDesc timeRange = TimeRangeReqDesc.builder().build();
                final PanelReqTimeRangeEx panelReqTimeRangeEx = new PanelReqTimeRangeEx(context, timeRange, onlineHelpUrl);
                final DlgDesc<IReqDesc> dlg = new DlgDesc<>(context, env.getMainFrame(), panelReqTimeRangeEx);
                if (DialogResult.OK != dlg.showDialog()) {
                    return;
                }
                final IReqDesc result = dlg.getResult();
                ((WizardPageTimeSchedulerTable) wndTable).add((TimeRangeReqDesc) result);
            } catch (final Exception ex) {
                ((IUIMessageHandler) context.get(IUIMessageHandler.class)).showException(ex);
            }
        });
        wndRadioAlwaysOn.addActionListener(this::updateControlsState);
        wndRadioCustom.addActionListener(this::updateControlsState);
        wndTable.getSelectionModel().addListSelectionListener(this::updateControlsState);


        updateControlsState();

        wndButtonEdit.addActionListener(e -> {
            try {
                final IUIEnvContext env = Optional.ofNullable(context.get(IUIEnvContext.class))
                        .map(IUIEnvContext.class::cast)
                        .orElseThrow();
                final TimeRangeReqDesc timeRange = ((WizardPageTimeSchedulerTable) wndTable).getSelectedItem();
                final PanelReqTimeRangeEx panelReqTimeRangeEx = new PanelReqTimeRangeEx(context, timeRange, onlineHelpUrl);
                final DlgDesc<IReqDesc> dlg = new DlgDesc<>(context, env.getMainFrame(), panelReqTimeRangeEx);
                if (DialogResult.OK != dlg.showDialog()) {
                    return;
                }
                final IReqDesc result = dlg.getResult();
                ((WizardPageTimeSchedulerTable) wndTable).set(wndTable.getSelectedRow(), (TimeRangeReqDesc) result);
            } catch (final Exception ex) {
                ((IUIMessageHandler) context.get(IUIMessageHandler.class)).showException(ex);
            }
        });
        wndButtonRemove.addActionListener(e -> {
            try {
                final IUIEnvContext env = Optional.ofNullable(context.get(IUIEnvContext.class))
                        .map(IUIEnvContext.class::cast)
                        .orElseThrow();
                final int option = JOptionPane.showConfirmDialog(env.getMainFrame(), "Are you sure you want to remove selected element(s)?", env.getAppName(), JOptionPane.YES_NO_OPTION);
                if (0 != option) {
                    return;
                }
                ((WizardPageTimeSchedulerTable) wndTable).removeSelected();
            } catch (final Exception ex) {
                ((IUIMessageHandler) context.get(IUIMessageHandler.class)).showException(ex);
            }
        });
        wndButtonTimeZone.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    final IUIEnvContext env = Optional.ofNullable(context.get(IUIEnvContext.class))
                            .map(IUIEnvContext.class::cast)
                            .orElseThrow();
                    final DlgSelectTimezone dlg = new DlgSelectTimezone(env.getMainFrame(), context);
                    dlg.setSelectedTimeZone(selectedTimeZone);
                    if (DialogResult.OK != dlg.showDialog()) {
                        return;
                    }
                    selectedTimeZone = dlg.getSelectedTimeZone();
                    updateControlsState();
                } catch (final Exception ex) {
                    ((IUIMessageHandler) context.get(IUIMessageHandler.class)).showException(ex);
                }
            }
        });
    }

    private void updateControlsState(final ListSelectionEvent listSelectionEvent) {
        updateControlsState();
    }

    private void updateControlsState(final ActionEvent actionEvent) {
        updateControlsState();
    }

    private void createUIComponents() {
        panel = this;
        wndTable = new WizardPageTimeSchedulerTable();
        panel.setBorder(new EmptyBorder(10, 10, 10, 10));
    }

    private void updateControlsState() {
        final boolean enableCustomControls = wndRadioCustom.isSelected();
        final boolean singleSelected = wndTable.getSelectedRowCount() == 1;
        final boolean multiSelected = wndTable.getSelectedRowCount() > 1;

        wndButtonAdd.setEnabled(enableCustomControls);
        wndButtonEdit.setEnabled(enableCustomControls && singleSelected);
        wndButtonRemove.setEnabled(enableCustomControls && (singleSelected || multiSelected));
        wndButtonTimeZone.setEnabled(enableCustomControls);
        wndTable.setEnabled(enableCustomControls);
        wndLabelTimeZone.setText(Optional.ofNullable(selectedTimeZone).map(TimezoneRepresentation::toString).orElse(""));
    }

    @Override
    public String getWizardPageName() {
        return "Scheduler";
    }

    @Override
    public boolean beforeApply() {
        final boolean emptyCollection = ((WizardPageTimeSchedulerTable)wndTable).getCollection().isEmpty();
        final boolean customSelected = wndRadioCustom.isSelected();
        if (emptyCollection && customSelected) {
            context.getAs(IUIMessageHandler.class).showInformationMessage("Custom scheduler list cannot be empty.");
            return false;
        }
        return true;
    }

    @Override
    public void apply() {

    }

    @Override
    public OnlineHelpUrl getHelpUrl() {
        return onlineHelpUrl;
    }

    @Override
    public boolean isAdvanced() {
        return isAdvanced;
    }

    public void setAdvanced(final boolean value) {
        isAdvanced = value;
    }

    public SchedulerReqDesc getScheduler() {
        return SchedulerReqDesc.builder()
                .alwaysOn(wndRadioAlwaysOn.isSelected())
                .customEntries(((WizardPageTimeSchedulerTable)wndTable).getCollection())
                .timeZone(Optional.ofNullable(selectedTimeZone).map(TimezoneRepresentation::timeZoneId).orElse(""))
                .build();
    }

    public void setScheduler(final SchedulerReqDesc schedulerReqDesc) {
        wndRadioAlwaysOn.setSelected(schedulerReqDesc.alwaysOn());
        wndRadioCustom.setSelected(!schedulerReqDesc.alwaysOn());
        ((WizardPageTimeSchedulerTable)wndTable).setCollection(schedulerReqDesc.customEntries());
        this.selectedTimeZone = TimezoneRepresentation.from(schedulerReqDesc.timeZone());
        updateControlsState();
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        createUIComponents();
        panel.setLayout(new GridLayoutManager(4, 2, new Insets(0, 0, 0, 0), -1, -1));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1));
        panel.add(panel1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_NORTHWEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        wndRadioAlwaysOn = new JRadioButton();
        wndRadioAlwaysOn.setSelected(true);
        wndRadioAlwaysOn.setText("Always on");
        wndRadioAlwaysOn.setMnemonic('A');
        wndRadioAlwaysOn.setDisplayedMnemonicIndex(0);
        panel1.add(wndRadioAlwaysOn, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        wndRadioCustom = new JRadioButton();
        wndRadioCustom.setText("Custom schedule");
        wndRadioCustom.setMnemonic('U');
        wndRadioCustom.setDisplayedMnemonicIndex(1);
        panel1.add(wndRadioCustom, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final Spacer spacer1 = new Spacer();
        panel.add(spacer1, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null, 0, false));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
        panel.add(panel2, new GridConstraints(1, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        wndButtonAdd = new JButton();
        wndButtonAdd.setText("Add...");
        wndButtonAdd.setMnemonic('A');
        wndButtonAdd.setDisplayedMnemonicIndex(0);
        panel2.add(wndButtonAdd);
        wndButtonEdit = new JButton();
        wndButtonEdit.setText("Edit...");
        wndButtonEdit.setMnemonic('E');
        wndButtonEdit.setDisplayedMnemonicIndex(0);
        panel2.add(wndButtonEdit);
        wndButtonRemove = new JButton();
        wndButtonRemove.setText("Remove");
        wndButtonRemove.setMnemonic('R');
        wndButtonRemove.setDisplayedMnemonicIndex(0);
        panel2.add(wndButtonRemove);
        final JScrollPane scrollPane1 = new JScrollPane();
        panel.add(scrollPane1, new GridConstraints(2, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
        scrollPane1.setViewportView(wndTable);
        final JPanel panel3 = new JPanel();
        panel3.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
        panel.add(panel3, new GridConstraints(3, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        wndButtonTimeZone = new JButton();
        wndButtonTimeZone.setText("Select timezone...");
        wndButtonTimeZone.setMnemonic('S');
        wndButtonTimeZone.setDisplayedMnemonicIndex(0);
        panel3.add(wndButtonTimeZone);
        wndLabelTimeZone = new JLabel();
        wndLabelTimeZone.setText("Current timezone");
        panel3.add(wndLabelTimeZone);
        final ButtonGroup buttonGroup;
        buttonGroup = new ButtonGroup();
        buttonGroup.add(wndRadioAlwaysOn);
        buttonGroup.add(wndRadioAlwaysOn);
        buttonGroup.add(wndRadioCustom);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return panel;
    }
}
