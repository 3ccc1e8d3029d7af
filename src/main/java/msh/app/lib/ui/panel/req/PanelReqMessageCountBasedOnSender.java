/*
 * Shows and edits a requirement on how many messages a chosen sender sends within a time interval.
 * The constructor builds the layout, fills the condition and interval combos, and loads the
 * comparison, count, interval and sender from the given description. The sender part lives in a
 * field that only the Browse button replaces: it opens a nested dialog holding a
 * PanelReqMessageSender and, on OK, takes that panel's result and refreshes the sender text and
 * OK-button state. getDesc reads the combos and spinner back and pairs them with the held sender
 * to build a new MessageCountBasedOnSenderReqDesc.
 */
package msh.app.lib.ui.panel.req;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

import msh.app.lib.ComparisonType;
import msh.app.lib.req.desc.MessageCountBasedOnSenderReqDesc;
import msh.app.lib.req.desc.MessageSenderReqDesc;
import msh.app.lib.req.iface.IReqDesc;
import msh.app.lib.ui.DescPanelEvent;
import msh.app.lib.ui.dlg.DlgDesc;
import msh.app.lib.ui.panel.AbstractDescPanel;
import msh.lib.base.IntervalUnitType;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IUIEnvContext;
import msh.lib.base.iface.IUIMessageHandler;
import msh.lib.ui.dlg.DialogResult;
import msh.lib.ui.dlg.DlgBase;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;

public class PanelReqMessageCountBasedOnSender extends AbstractDescPanel<IReqDesc> {
    @NonNull
    private final IContext context;
    private final OnlineHelpUrl onlineHelpUrl;
    private JPanel wndPanel;
    private JComboBox<ComboItemCondition> wndComboCondition;
    private JSpinner wndSpinnerValue;
    private JComboBox<ComboItemInterval> wndComboInterval;
    private JTextField wndTextSender;
    private JButton wndButtonBrowse;

    /**
     * Null means no sender has been chosen, which keeps OK disabled; it changes only when the
     * nested sender dialog closes with OK.
     */
    private MessageSenderReqDesc messageSenderReqDesc;

    public PanelReqMessageCountBasedOnSender(@NonNull IContext context,
                                             @NonNull MessageCountBasedOnSenderReqDesc desc,
                                             OnlineHelpUrl onlineHelpUrl) {
        super();
        this.context = context;
        this.onlineHelpUrl = onlineHelpUrl;
        // Must run before the combos are filled, because it creates the components used below;
        // calling it later would leave them null.
        $$$setupUI$$$();

        // Array order is the order the conditions appear in the drop-down.
        Arrays.stream(new ComparisonType[]{ComparisonType.GE,
                        ComparisonType.GT,
                        ComparisonType.LE,
                        ComparisonType.LT,
                        ComparisonType.EQ,
                        ComparisonType.NE})
                .forEach(type -> wndComboCondition.addItem(new ComboItemCondition(type)));

        Arrays.stream(new IntervalUnitType[]{
                        IntervalUnitType.MINUTE,
                        IntervalUnitType.HOUR,
                        IntervalUnitType.DAY,
                        IntervalUnitType.WEEK,
                        IntervalUnitType.MONTH
                })
                .forEach(type -> wndComboInterval.addItem(new ComboItemInterval(type)));

        messageSenderReqDesc = desc.getMessageSenderReqDesc();

        // Minimum 0, no maximum (null), step 1, so the spinner cannot go below zero; Integer
        // bounds make the model hold Integer values, which getDesc relies on.
        SpinnerNumberModel spinnerModel = new SpinnerNumberModel(0, 0, null, 1);
        wndSpinnerValue.setModel(spinnerModel);
        // A fresh wrapper still selects the matching list entry because the wrappers compare equal
        // by their wrapped value, as for the interval below.
        wndComboCondition.setSelectedItem(new ComboItemCondition(desc.getComparisonType()));
        wndComboInterval.setSelectedItem(new ComboItemInterval(desc.getIntervalUnitType()));
        wndSpinnerValue.setValue(desc.getMessageCount());

        wndButtonBrowse.addActionListener(e -> browseButtonActionListener());

        // Sets the OK-button state and sender text from the loaded sender before the user touches
        // anything.
        updateControlsState();
        updateUserTextField();
    }

    private void browseButtonActionListener() {
        DlgDesc<IReqDesc> dlg = null;
        try {
            // Throws when no UI environment is registered; the catch below reports that like any
            // other failure.
            var env = Optional.ofNullable(context.get(IUIEnvContext.class))
                    .map(IUIEnvContext.class::cast).orElseThrow();
            // The nested panel starts from the sender currently held, which may still be null.
            var panel = new PanelReqMessageSender(context, messageSenderReqDesc, onlineHelpUrl);
            dlg = new DlgDesc<>(context, env.getMainFrame(), panel);
            // Cancel or close keeps the previous sender and leaves the text field and OK state
            // unchanged.
            if (dlg.showDialog() != DialogResult.OK) {
                return;
            }
            // The cast relies on the sender panel returning a MessageSenderReqDesc.
            messageSenderReqDesc = (MessageSenderReqDesc) panel.getDesc();
            updateUserTextField();
            updateControlsState();
        } catch (Exception ex) {
            Optional.ofNullable(context.get(IUIMessageHandler.class))
                    .map(IUIMessageHandler.class::cast)
                    .ifPresent(handler -> handler.showException(ex));
        } finally {
            // Runs on every exit, including the early return on cancel; dlg is still null when the
            // failure happened before the dialog was created.
            Optional.ofNullable(dlg).ifPresent(DlgBase::dispose);
        }
    }

    /**
     * With no sender held, the text field keeps whatever it showed before.
     */
    private void updateUserTextField() {
        Optional.ofNullable(messageSenderReqDesc).ifPresent(desc -> {
            wndTextSender.setText(switch (desc.getMatchByType()) {
                case EMAIL -> desc.getEmailAddress();
                // A user match shows the display name followed by the email in angle brackets.
                case USER -> "%s <%s>".formatted(desc.getUserMatch().displayName(),
                        desc.getUserMatch().email());
                case GROUP -> desc.getGroupMatch().name();
                // Both group match kinds display only the group name.
                case GROUP_ADDRESS -> desc.getGroupMatch().name();
                case DOMAIN -> desc.getDomainMatch().name();
            });
        });
    }

    @Override
    public IReqDesc getDesc() {
        // Throws if nothing is selected in the combo; the constructor selects an entry only when
        // the loaded type is one of the six listed.
        ComparisonType comparisonType = Optional.ofNullable(wndComboCondition.getSelectedItem())
                .map(ComboItemCondition.class::cast)
                .map(ComboItemCondition::getComparisonType)
                .orElseThrow();
        IntervalUnitType intervalUnitType = Optional.ofNullable(wndComboInterval.getSelectedItem())
                .map(ComboItemInterval.class::cast)
                .map(ComboItemInterval::getIntervalUnitType)
                .orElseThrow();
        Integer messageCount = (Integer) wndSpinnerValue.getValue();
        // The held sender goes into the result unchanged, even when it is still null.
        return new MessageCountBasedOnSenderReqDesc(comparisonType, messageCount, intervalUnitType,
                messageSenderReqDesc);
    }

    @Override
    public String getWindowTitle() {
        return "Message Count Based On Sender";
    }

    @Override
    public void updateControlsState() {
        var selectedSender = Objects.nonNull(messageSenderReqDesc);
        var event = new DescPanelEvent(this);
        // OK is enabled only once a sender has been chosen; the other fields always hold a value.
        event.enableButtonOK = selectedSender;
        fireUpdateControlsEvent(event);
    }

    private void createUIComponents() {
        // The panel itself is the root container, so the layout and every add below apply directly
        // to this component.
        wndPanel = this;
        wndComboInterval = new JComboBox<>();
        wndComboCondition = new JComboBox<>();
    }

    private void $$$setupUI$$$() {
        createUIComponents();
        // Nine rows by two columns: rows 0–7 pair each label with its field (sender, condition,
        // count, interval), and row 8 holds a spacer that takes up the extra height.
        wndPanel.setLayout(new GridLayoutManager(9, 2, new Insets(10, 10, 10, 10), -1,
                -1));
        final Spacer spacer1 = new Spacer();
        wndPanel.add(spacer1, new GridConstraints(8, 0, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_WANT_GROW, null,
                null, null, 0, false));
        final JLabel label1 = new JLabel();
        label1.setText("Condition:");
        label1.setDisplayedMnemonic('C');
        label1.setDisplayedMnemonicIndex(0);
        wndPanel.add(label1, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED,
                GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        wndPanel.add(wndComboCondition, new GridConstraints(3, 0, 1, 1,
                GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL,
                GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_FIXED, null, null,
                new Dimension(200, -1), 0, false));
        final JLabel label2 = new JLabel();
        label2.setText("Count:");
        label2.setDisplayedMnemonic('O');
        label2.setDisplayedMnemonicIndex(1);
        wndPanel.add(label2, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED,
                GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        wndSpinnerValue = new JSpinner();
        wndPanel.add(wndSpinnerValue, new GridConstraints(5, 0, 1, 1,
                GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL,
                GridConstraints.SIZEPOLICY_WANT_GROW,
                GridConstraints.SIZEPOLICY_FIXED, null, null,
                new Dimension(200, -1), 0, false));
        final JLabel label3 = new JLabel();
        label3.setText("Interval:");
        label3.setDisplayedMnemonic('I');
        label3.setDisplayedMnemonicIndex(0);
        wndPanel.add(label3, new GridConstraints(6, 0, 1, 1, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED,
                GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        wndPanel.add(wndComboInterval, new GridConstraints(7, 0, 1, 1,
                GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL,
                GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_FIXED, null, null,
                new Dimension(200, -1), 0, false));
        final JLabel label4 = new JLabel();
        label4.setText("Sender:");
        wndPanel.add(label4, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED,
                GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        wndTextSender = new JTextField();
        // Read-only: the sender text changes only through the Browse dialog.
        wndTextSender.setEditable(false);
        wndPanel.add(wndTextSender, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, 0,
                null, new Dimension(150, -1), null, 0, false));
        wndButtonBrowse = new JButton();
        wndButtonBrowse.setText("Browse...");
        wndButtonBrowse.setMnemonic('B');
        wndButtonBrowse.setDisplayedMnemonicIndex(0);
        // Column 1 of row 1 places the button to the right of the sender text field.
        wndPanel.add(wndButtonBrowse, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_HORIZONTAL,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, 0,
                null, null, null, 0, false));
    }

    public JComponent $$$getRootComponent$$$() {
        return wndPanel;
    }

    @Override
    public OnlineHelpUrl getHelpUrl() {
        return onlineHelpUrl;
    }

    /**
     * Combo entry for a comparison type: toString gives the shown label, and value-based equality
     * lets the constructor select an entry by type.
     */
    @AllArgsConstructor
    @EqualsAndHashCode
    @Getter
    private class ComboItemCondition {
        private final ComparisonType comparisonType;

        @Override
        public String toString() {
            return comparisonType.toStringFull();
        }
    }

    /**
     * Combo entry for an interval unit, shown by the unit's own toString and matched by value like
     * ComboItemCondition.
     */
    @AllArgsConstructor
    @EqualsAndHashCode
    @Getter
    private class ComboItemInterval {
        private final IntervalUnitType intervalUnitType;

        @Override
        public String toString() {
            return intervalUnitType.toString();
        }
    }
}
