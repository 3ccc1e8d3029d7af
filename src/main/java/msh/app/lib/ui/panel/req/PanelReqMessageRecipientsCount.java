/*
 * Swing panel for editing a message recipients count requirement: the user picks which recipient
 * fields to search, a comparison operator and a non-negative count. The constructor builds the
 * layout, fills both combo boxes, then preselects the values of the given desc, which depends on
 * the combo item classes comparing equal by content. getDesc reads the three controls back into a
 * new MessageRecipientsCountReqDesc. updateControlsState fires an event that enables the OK button
 * for any selection.
 */
package msh.app.lib.ui.panel.req;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SpinnerNumberModel;

import lombok.EqualsAndHashCode;

import msh.app.lib.ComparisonType;
import msh.app.lib.ParticipantType;
import msh.app.lib.req.desc.MessageRecipientsCountReqDesc;
import msh.app.lib.req.iface.IReqDesc;
import msh.app.lib.ui.DescPanelEvent;
import msh.app.lib.ui.panel.AbstractDescPanel;
import msh.lib.base.iface.IContext;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;

public class PanelReqMessageRecipientsCount extends AbstractDescPanel<IReqDesc> {
    private static final long serialVersionUID = -3706790467153434418L;

    /**
     * Insertion order is kept, so the field combo lists its choices in this order. The reverse
     * lookup in ParticipantComboBoxItem compares whole lists, and list equality depends on order,
     * so a desc holding [CC, TO] matches no key here, while [TO, CC] matches "TO_CC".
     */
    private static final Map<String, List<ParticipantType>> PARTICIPANTS_BY_TYPE = new LinkedHashMap<>() {
        {
            put("TO", List.of(ParticipantType.TO));
            put("CC", List.of(ParticipantType.CC));
            put("BCC", List.of(ParticipantType.BCC));
            put("TO_CC", List.of(ParticipantType.TO, ParticipantType.CC));
            put("TO_BCC", List.of(ParticipantType.TO, ParticipantType.BCC));
            put("CC_BCC", List.of(ParticipantType.CC, ParticipantType.BCC));
            put("TO_CC_BCC", List.of(ParticipantType.TO, ParticipantType.CC, ParticipantType.BCC));
        }
    };

    private final OnlineHelpUrl onlineHelpUrl;

    @SuppressWarnings("unused")
    private IContext context;
    private final JComboBox<CmpComboBoxItem> wndComboBoxCompare;
    private final JComboBox<ParticipantComboBoxItem> wndComboBoxField;
    private JSpinner wndSpinnerValue;

    public PanelReqMessageRecipientsCount(IContext context, MessageRecipientsCountReqDesc desc, OnlineHelpUrl onlineHelpUrl) {
        this.context = context;
        this.onlineHelpUrl = onlineHelpUrl;

        JLabel lblNewLabel = new JLabel("Compare:");
        lblNewLabel.setDisplayedMnemonic('c');

        wndSpinnerValue = new JSpinner();
        // Starts at 0 with a minimum of 0, no maximum and a step of 1, so the spinner only ever
        // holds Integer values, which the cast in getDesc relies on.
        wndSpinnerValue.setModel(new SpinnerNumberModel(0, 0, null, 1));

        wndComboBoxCompare = new JComboBox<>();

        JLabel lblNewLabel_1 = new JLabel("Count:");
        lblNewLabel_1.setDisplayedMnemonic('o');

        JLabel lblNewLabel_2 = new JLabel("Search in:");
        lblNewLabel_2.setDisplayedMnemonic('s');

        wndComboBoxField = new JComboBox<>();

        GroupLayout groupLayout = new GroupLayout(this);
        groupLayout.setHorizontalGroup(
            groupLayout.createParallelGroup(Alignment.LEADING)
                    .addGroup(groupLayout.createSequentialGroup()
                            .addContainerGap()
                            .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                                    .addComponent(lblNewLabel)
                                    .addComponent(lblNewLabel_1)
                                    .addComponent(lblNewLabel_2))
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addGroup(groupLayout.createParallelGroup(Alignment.LEADING, false)
                                    .addComponent(wndComboBoxField, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(wndSpinnerValue, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(wndComboBoxCompare, 0, 138, Short.MAX_VALUE))
                            .addContainerGap(1, Short.MAX_VALUE)));
        groupLayout.setVerticalGroup(
            groupLayout.createParallelGroup(Alignment.LEADING)
                    .addGroup(groupLayout.createSequentialGroup()
                            .addContainerGap()
                            .addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
                                    .addComponent(lblNewLabel_2)
                                    .addComponent(wndComboBoxField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addPreferredGap(ComponentPlacement.UNRELATED)
                            .addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
                                    .addComponent(lblNewLabel)
                                    .addComponent(wndComboBoxCompare, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addPreferredGap(ComponentPlacement.UNRELATED)
                            .addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
                                    .addComponent(lblNewLabel_1)
                                    .addComponent(wndSpinnerValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addContainerGap(1, Short.MAX_VALUE)));
        setLayout(groupLayout);

        // initialization of combo boxes

        wndComboBoxCompare.addItem(new CmpComboBoxItem(ComparisonType.GE));
        wndComboBoxCompare.addItem(new CmpComboBoxItem(ComparisonType.GT));
        wndComboBoxCompare.addItem(new CmpComboBoxItem(ComparisonType.LE));
        wndComboBoxCompare.addItem(new CmpComboBoxItem(ComparisonType.LT));
        wndComboBoxCompare.addItem(new CmpComboBoxItem(ComparisonType.EQ));
        wndComboBoxCompare.addItem(new CmpComboBoxItem(ComparisonType.NE));

        // Each map entry becomes one item, added in map order, with the map key as its id.
        PARTICIPANTS_BY_TYPE.forEach((id,participantTypeList) -> wndComboBoxField.addItem(new ParticipantComboBoxItem(id, participantTypeList)));

        // preselect values from the given desc

        wndComboBoxField.setSelectedItem(new ParticipantComboBoxItem(desc.getParticipantTypes()));
        // Matching works through CmpComboBoxItem.equals, which compares only the wrapped type.
        wndComboBoxCompare.setSelectedItem(new CmpComboBoxItem(desc.getCmpType()));
        wndSpinnerValue.setValue(desc.getCount());

        // Called last, once every control exists, so listeners see the OK button enabled from the
        // start.
        updateControlsState();
    }

    @Override
    public IReqDesc getDesc() {
        // The spinner's number model holds Integer values, so this cast matches what it returns.
        int value = (Integer) wndSpinnerValue.getValue();
        CmpComboBoxItem cmp = (CmpComboBoxItem) wndComboBoxCompare.getSelectedItem();
        ParticipantComboBoxItem comboBoxFieldSelectedItem = (ParticipantComboBoxItem) wndComboBoxField.getSelectedItem();

        // The participant list is taken from the selected combo item, so it is one of the lists in
        // PARTICIPANTS_BY_TYPE.
        return new MessageRecipientsCountReqDesc(comboBoxFieldSelectedItem.getParticipantTypes(), cmp.getType(), value);
    }

    @Override
    public String getDescription() {
        return "Provide message recipients count value and comparison type.";
    }

    @Override
    public String getWindowTitle() {
        return "Message Recipients Count";
    }

    @Override
    public void updateControlsState() {
        // The final field is null only while construction has not yet reached its assignment, so
        // an earlier call returns without firing an event.
        if (wndComboBoxCompare == null) {
            return;
        }

        DescPanelEvent event = new DescPanelEvent(this);
        // Every combination of field set, operator and count is accepted, so OK is enabled
        // unconditionally.
        event.enableButtonOK = true;

        fireUpdateControlsEvent(event);
    }

    @Override
    public OnlineHelpUrl getHelpUrl() {
        return onlineHelpUrl;
    }


    /**
     * Lombok derives equals and hashCode from both id and participantTypeList, which lets an item
     * built from a desc equal the matching item already in the combo.
     */
    @EqualsAndHashCode
    public static class ParticipantComboBoxItem {
        private final String id;
        private final List<ParticipantType> participantTypeList;

        public ParticipantComboBoxItem(String id, List<ParticipantType> participantTypeList) {
            this.id = id;
            this.participantTypeList = participantTypeList;
        }

        /**
         * Finds the id by matching the whole list against the map values and takes the first hit.
         * For example, [TO, BCC] gives "TO_BCC". A list with no match gets an empty id, which
         * toString shows as "in none fields".
         */
        public ParticipantComboBoxItem(List<ParticipantType> types) {
            this.participantTypeList = types;
            this.id = PARTICIPANTS_BY_TYPE.entrySet()
                    .stream()
                    .filter(e -> e.getValue().equals(types))
                    .map(Map.Entry::getKey)
                    .findFirst()
                    .orElse("");
        }

        @Override
        public String toString() {
            // Turns the id into the text shown in the combo box; any id outside the map keys falls
            // to the default label.
            return switch (id) {
                case "TO" -> "only in TO field";
                case "CC" -> "only in CC field";
                case "BCC" -> "only in BCC field";
                case "TO_CC" -> "in TO and CC field";
                case "TO_BCC" -> "in TO and BCC field";
                case "CC_BCC" -> "in CC and BCC field";
                case "TO_CC_BCC" -> "in TO, CC and BCC field";
                default -> "in none fields";
            };
        }

        public List<ParticipantType> getParticipantTypes() {
            return participantTypeList;
        }

    }

    /**
     * Wraps a ComparisonType for the compare combo and shows it through toStringFull.
     */
    private class CmpComboBoxItem {
        private ComparisonType type;

        public CmpComboBoxItem(ComparisonType type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return type.toStringFull();
        }

        public ComparisonType getType() {
            return type;
        }

        /**
         * Two items are equal when they wrap the same type, compared with ==. This lets the
         * constructor select the listed entry by passing a newly built item.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof CmpComboBoxItem) {
                CmpComboBoxItem oth = (CmpComboBoxItem) obj;
                return oth.getType() == type;
            }
            else {
                return false;
            }
        }
    }
}
