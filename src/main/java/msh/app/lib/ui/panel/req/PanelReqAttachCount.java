/*
 * Edits an attachment-count requirement, where a combo box picks the comparison and a spinner
 * holds a non-negative count. The constructor builds both controls and lays them out, then loads
 * the comparison and count from the given AttachCountReqDesc. getDesc later builds a fresh
 * AttachCountReqDesc from whatever the controls hold. updateControlsState always reports the OK
 * button as enabled, because any pairing of comparison and count is accepted.
 */
package msh.app.lib.ui.panel.req;

import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;

import msh.app.lib.ComparisonType;
import msh.app.lib.req.desc.AttachCountReqDesc;
import msh.app.lib.req.iface.IReqDesc;
import msh.app.lib.ui.DescPanelEvent;
import msh.app.lib.ui.panel.AbstractDescPanel;
import msh.lib.base.iface.IContext;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;

public class PanelReqAttachCount extends AbstractDescPanel<IReqDesc>
{
    private static final long serialVersionUID = -3706790467153434418L;

    private IContext context;

    private final OnlineHelpUrl onlineHelpUrl;
    private JComboBox<ComboBoxItem> wndComboBoxCompare;

    private JSpinner wndSpinnerValue;

    public PanelReqAttachCount(IContext context, AttachCountReqDesc desc, OnlineHelpUrl onlineHelpUrl)
    {
        super();
        this.context = context;

        this.onlineHelpUrl = onlineHelpUrl;

        // Compare Type
        JLabel lblNewLabel = new JLabel("Compare:");
        lblNewLabel.setDisplayedMnemonic('c');

        // Count
        {
            wndSpinnerValue = new JSpinner();
            // The spinner starts at 0 with a minimum of 0, no maximum (null) and a step of 1, so
            // the count can never go below zero.
            wndSpinnerValue.setModel(new SpinnerNumberModel(Integer.valueOf(0), Integer.valueOf(0), null, Integer.valueOf(1)));
        }

        // Combo Box
        wndComboBoxCompare = new JComboBox<ComboBoxItem>();

        // Count
        JLabel lblNewLabel_1 = new JLabel("Count:");
        lblNewLabel_1.setDisplayedMnemonic('n');

        GroupLayout groupLayout = new GroupLayout(this);
        // Labels form the first column and the controls the second. The -2 arguments are
        // GroupLayout.PREFERRED_SIZE, which pins the spinner at 80 and the combo box at 138 pixels
        // wide.
        groupLayout.setHorizontalGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(groupLayout.createSequentialGroup().addContainerGap().addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(lblNewLabel).addComponent(lblNewLabel_1)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(wndSpinnerValue, -2, 80, -2)
                .addComponent(wndComboBoxCompare, -2, 138, -2)).addGap(224)));
        // Vertically the Compare row sits above the Count row, each aligned on its baseline. The
        // -1 is GroupLayout.DEFAULT_SIZE, so both controls keep their natural height.
        groupLayout.setVerticalGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(groupLayout.createSequentialGroup().addContainerGap().addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(lblNewLabel)
                .addComponent(wndComboBoxCompare, -2, -1, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(lblNewLabel_1).addComponent(wndSpinnerValue, -2,
                        -1, -2)).addContainerGap(1, Short.MAX_VALUE)));
        setLayout(groupLayout);

        // Compare Combo Box
        wndComboBoxCompare.addItem(new ComboBoxItem(ComparisonType.GE));
        wndComboBoxCompare.addItem(new ComboBoxItem(ComparisonType.GT));
        wndComboBoxCompare.addItem(new ComboBoxItem(ComparisonType.LE));
        wndComboBoxCompare.addItem(new ComboBoxItem(ComparisonType.LT));
        wndComboBoxCompare.addItem(new ComboBoxItem(ComparisonType.EQ));
        wndComboBoxCompare.addItem(new ComboBoxItem(ComparisonType.NE));
        // Selection works through ComboBoxItem.equals: JComboBox looks for a listed item equal to
        // this new one and selects it. If none matches, GE stays selected, because it was the
        // first item added.
        wndComboBoxCompare.setSelectedItem(new ComboBoxItem(desc.getCmpType()));

        // Count
        wndSpinnerValue.setValue(desc.getCount());

        updateControlsState();
    }

    @Override
    public IReqDesc getDesc()
    {
        int value = ((Integer) wndSpinnerValue.getValue());

        ComboBoxItem comboBoxItem = (ComboBoxItem) wndComboBoxCompare.getSelectedItem();
        return new AttachCountReqDesc(value, comboBoxItem.getType());
    }

    @Override
    public String getDescription()
    {
        return "Provide message attachments count.";
    }

    @Override
    public String getWindowTitle()
    {
        return "Attachments Count";
    }

    @Override
    public void updateControlsState()
    {
        // Returns without firing while the combo box has not been created yet, so a call that
        // arrives before the constructor builds the controls does nothing.
        if (wndComboBoxCompare == null)
            return;

        DescPanelEvent event = new DescPanelEvent(this);
        event.enableButtonOK = true;
        fireUpdateControlsEvent(event);
    }

    @Override
    public OnlineHelpUrl getHelpUrl()
    {
        return this.onlineHelpUrl;
    }

    /**
     * Wraps a ComparisonType so that the combo box shows its toStringFull text while getDesc can
     * read back the type itself.
     */
    private class ComboBoxItem
    {
        private ComparisonType type;

        public ComboBoxItem(ComparisonType type)
        {
            this.type = type;
        }

        @Override
        public String toString()
        {
            return type.toStringFull();
        }

        public ComparisonType getType()
        {
            return type;
        }

        @Override
        public boolean equals(Object obj)
        {
            // Items compare equal by comparison type alone; any other object falls back to the
            // inherited identity check.
            if (!(obj instanceof ComboBoxItem))
                return super.equals(obj);
            ComboBoxItem oth = (ComboBoxItem) obj;

            return oth.getType() == this.type;
        }
    }
}
