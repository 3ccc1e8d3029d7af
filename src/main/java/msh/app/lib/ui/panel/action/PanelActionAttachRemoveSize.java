/*
 * Swing panel that edits a remove-attachments-by-size rule made of three parts: a comparison
 * operator, a non-negative whole-number size, and a size unit. The constructor builds the
 * GroupLayout and fills both combo boxes. It then preselects the values from the passed
 * AttachRemoveSizeActionDesc, which must be non-null. getDesc reads the three controls back into a
 * new descriptor. Operators are wrapped in the inner ComboBoxItem so the list shows each
 * operator's full text while selection still matches on the enum value.
 */
package msh.app.lib.ui.panel.action;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SpinnerNumberModel;

import msh.app.lib.ComparisonType;
import msh.app.lib.SizeUnit;
import msh.app.lib.action.desc.AttachRemoveSizeActionDesc;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.ui.DescPanelEvent;
import msh.app.lib.ui.panel.AbstractDescPanel;
import msh.lib.base.iface.IContext;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;

public class PanelActionAttachRemoveSize extends AbstractDescPanel<IActionDesc> {

    private static final long serialVersionUID = -3706790467153434418L;

    private IContext context;
    private JComboBox<ComboBoxItem> wndComboBoxCompare;
    private JSpinner wndSpinnerValue;
    private JComboBox<SizeUnit> wndComboBoxUnit;

    /**
     * Create the panel.
     */
    public PanelActionAttachRemoveSize(IContext context, AttachRemoveSizeActionDesc desc) {

        this.context = context;

        JLabel lblNewLabel = new JLabel("Compare:");
        lblNewLabel.setDisplayedMnemonic('c');

        wndSpinnerValue = new JSpinner();
        // The model holds Long values: initial 0, minimum 0, no upper bound (null) and step 1.
        // getDesc casts getValue() to long, which only works while the model keeps Long objects,
        // so the bounds must stay Long.
        wndSpinnerValue.setModel(new SpinnerNumberModel(Long.valueOf(0), Long.valueOf(0), null, Long.valueOf(1)));

        wndComboBoxCompare = new JComboBox<>();

        JLabel lblNewLabel_1 = new JLabel("Size:");
        lblNewLabel_1.setDisplayedMnemonic('s');

        wndComboBoxUnit = new JComboBox<>();

        GroupLayout groupLayout = new GroupLayout(this);
        // The labels form the first column. In the second column the spinner is fixed at 80 px,
        // followed by a 12 px gap and a unit combo that may stretch. That row shares a
        // non-resizable parallel group with the compare combo, which is fixed at 145 px, so the
        // group's preferred width decides the column.
        groupLayout.setHorizontalGroup(
                groupLayout.createParallelGroup(Alignment.LEADING).addGroup(groupLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(groupLayout.createParallelGroup(Alignment.LEADING).addComponent(lblNewLabel)
                                .addComponent(lblNewLabel_1))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(
                                groupLayout.createParallelGroup(Alignment.LEADING, false)
                                        .addGroup(groupLayout.createSequentialGroup()
                                                .addComponent(wndSpinnerValue, GroupLayout.PREFERRED_SIZE, 80,
                                                        GroupLayout.PREFERRED_SIZE)
                                                .addGap(12).addComponent(wndComboBoxUnit, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                        .addComponent(wndComboBoxCompare, GroupLayout.PREFERRED_SIZE, 145,
                                                GroupLayout.PREFERRED_SIZE))
                        .addContainerGap(1, Short.MAX_VALUE)));
        // The vertical layout has two baseline-aligned rows, compare first and then size,
        // separated by an unrelated gap. The trailing gap has a minimum of 1 and an unbounded
        // maximum, so extra height collects below the controls.
        groupLayout.setVerticalGroup(groupLayout.createParallelGroup(Alignment.LEADING).addGroup(
                groupLayout.createSequentialGroup().addContainerGap()
                        .addGroup(groupLayout.createParallelGroup(Alignment.BASELINE).addComponent(lblNewLabel)
                                .addComponent(wndComboBoxCompare, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addGroup(groupLayout.createParallelGroup(Alignment.BASELINE).addComponent(lblNewLabel_1)
                                .addComponent(wndSpinnerValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.PREFERRED_SIZE)
                                .addComponent(wndComboBoxUnit, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.PREFERRED_SIZE))
                        .addContainerGap(1, Short.MAX_VALUE)));
        this.setLayout(groupLayout);

        // Units are added in ascending order. Adding the first item to the empty combo makes B the
        // default selection.
        wndComboBoxUnit.addItem(SizeUnit.B);
        wndComboBoxUnit.addItem(SizeUnit.KB);
        wndComboBoxUnit.addItem(SizeUnit.MB);
        wndComboBoxUnit.addItem(SizeUnit.GB);

        // GE is added first, so it stays selected if the descriptor's operator matches no entry.
        wndComboBoxCompare.addItem(new ComboBoxItem(ComparisonType.GE));
        wndComboBoxCompare.addItem(new ComboBoxItem(ComparisonType.GT));
        wndComboBoxCompare.addItem(new ComboBoxItem(ComparisonType.LE));
        wndComboBoxCompare.addItem(new ComboBoxItem(ComparisonType.LT));
        wndComboBoxCompare.addItem(new ComboBoxItem(ComparisonType.EQ));
        wndComboBoxCompare.addItem(new ComboBoxItem(ComparisonType.NE));

        // JComboBox finds the entry equal to this new wrapper through ComboBoxItem.equals, which
        // compares the enum values. For example, a descriptor with GT selects the second entry. If
        // no entry is equal, the selection is left unchanged.
        wndComboBoxCompare.setSelectedItem(new ComboBoxItem(desc.getCmp()));
        wndComboBoxUnit.setSelectedItem(desc.getUnit());
        // Whatever getSize returns becomes the spinner value that getDesc later reads back as a
        // long.
        wndSpinnerValue.setValue(desc.getSize());

        updateControlsState();
    }

    @Override
    public IActionDesc getDesc() {
        long value = (long) wndSpinnerValue.getValue();
        ComboBoxItem item = (ComboBoxItem) wndComboBoxCompare.getSelectedItem();
        return new AttachRemoveSizeActionDesc(value, (SizeUnit) wndComboBoxUnit.getSelectedItem(), item.getType());
    }

    @Override
    public String getDescription() {
        return "Provide attachments size parameters.";
    }

    @Override
    public String getWindowTitle() {
        return "Remove Attachments By Size";
    }

    @Override
    public void updateControlsState() {
        // This returns early while the compare combo has not been created yet, which is the case
        // for any call made before the constructor body runs.
        if (wndComboBoxCompare == null) {
            return;
        }
        DescPanelEvent event = new DescPanelEvent(this);
        // OK is always enabled because every control always holds some value and the spinner
        // cannot go below 0.
        event.enableButtonOK = true;

        this.fireUpdateControlsEvent(event);
    }

    @Override
    public OnlineHelpUrl getHelpUrl() {
        return OnlineHelpUrl.ACTION_REMOVE_ATTACHMENTS_BY_SIZE;
    }

    /**
     * This wrapper exists so the combo displays toStringFull() rather than the enum's default
     * text, while getType() returns the raw operator for the descriptor.
     */
    private class ComboBoxItem {

        private ComparisonType type;

        public ComboBoxItem(ComparisonType type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return type.toStringFull();
        }

        public ComparisonType getType() {
            return type;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof ComboBoxItem)) {
                // Objects that are not ComboBoxItem fall back to Object's identity equality, so
                // they never match an entry.
                return super.equals(obj);
            }
            ComboBoxItem oth = (ComboBoxItem) obj;
            // Enum constants are singletons, so == is enough to compare them.
            return oth.getType() == this.type;
        }

    }

}
