/*
 * Swing panel that edits an attachment-size requirement: whether all or any attachments must
 * match, a comparison, a non-negative size and its unit. The constructor builds the layout, fills
 * the three combo boxes with fixed choices and then selects the values held by the given
 * AttachSizeReqDesc. getDesc reads the controls back into a new AttachSizeReqDesc. Comparisons are
 * wrapped in ComboBoxItem so the combo shows the full comparison text but still selects by
 * ComparisonType. Once the controls exist, updateControlsState always enables OK, since every
 * combination of control values is accepted.
 */
package msh.app.lib.ui.panel.req;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SpinnerNumberModel;

import msh.app.lib.AnyOrAllType;
import msh.app.lib.ComparisonType;
import msh.app.lib.SizeUnit;
import msh.app.lib.req.desc.AttachSizeReqDesc;
import msh.app.lib.req.iface.IReqDesc;
import msh.app.lib.ui.DescPanelEvent;
import msh.app.lib.ui.panel.AbstractDescPanel;
import msh.lib.base.iface.IContext;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;

public class PanelReqAttachSize extends AbstractDescPanel<IReqDesc> {
	private static final long serialVersionUID = -3706790467153434418L;

	private final OnlineHelpUrl onlineHelpUrl;
	private JComboBox<ComboBoxItem> wndComboBoxCompare;
	private JSpinner wndSpinnerValue;
	private JComboBox<SizeUnit> wndComboBoxUnit;
	private JLabel lblType;
	private JComboBox<AnyOrAllType> wndComboBoxType;
	private IContext context;

	public PanelReqAttachSize(IContext context, AttachSizeReqDesc desc, OnlineHelpUrl onlineHelpUrl) {
		this.context = context;
		this.onlineHelpUrl = onlineHelpUrl;

		JLabel lblCompare = new JLabel("Compare:");
		lblCompare.setDisplayedMnemonic('c');

		this.wndSpinnerValue = new JSpinner();
		// Long model with a minimum of 0, no upper bound and a step of 1; getDesc unboxes the
		// spinner value as long, so this model must keep producing Long values.
		wndSpinnerValue.setModel(new SpinnerNumberModel(0L, 0L, null, 1L));
		this.wndComboBoxCompare = new JComboBox<>();

		JLabel lblSize = new JLabel("Size:");
		lblSize.setDisplayedMnemonic('s');
		this.wndComboBoxUnit = new JComboBox<>();

		lblType = new JLabel("Type:");
		lblType.setDisplayedMnemonic('t');
		wndComboBoxType = new JComboBox<>();

		// Two columns: labels on the left, controls on the right. The type combo and the spinner
		// are fixed at 80 pixels, and the unit combo takes the rest of the spinner row. The
		// compare combo sits in the same non-resizable group, so it stretches to the width of that
		// row.
		var groupLayout = new GroupLayout(this);
		groupLayout.setHorizontalGroup(
				groupLayout.createParallelGroup(Alignment.LEADING)
						.addGroup(groupLayout.createSequentialGroup()
								.addContainerGap()
								.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
										.addComponent(lblCompare)
										.addComponent(lblSize)
										.addComponent(lblType))
								.addPreferredGap(ComponentPlacement.RELATED)
								.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
										.addComponent(wndComboBoxType, GroupLayout.PREFERRED_SIZE, 80,
												GroupLayout.PREFERRED_SIZE)
										.addGroup(groupLayout.createParallelGroup(Alignment.LEADING, false)
												.addGroup(groupLayout.createSequentialGroup()
														.addComponent(wndSpinnerValue, GroupLayout.PREFERRED_SIZE, 80,
																GroupLayout.PREFERRED_SIZE)
														.addGap(12)
														.addComponent(wndComboBoxUnit, 0,
																GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
												.addComponent(wndComboBoxCompare, 0, 1,
														Short.MAX_VALUE)))
								.addContainerGap(1, Short.MAX_VALUE)));
		// Rows run top to bottom as Type, Compare, Size, each aligned on the text baseline with an
		// unrelated-size gap between them; the trailing container gap takes any extra height.
		groupLayout.setVerticalGroup(
				groupLayout.createParallelGroup(Alignment.LEADING)
						.addGroup(groupLayout.createSequentialGroup()
								.addContainerGap()
								.addGroup(
										groupLayout.createParallelGroup(Alignment.BASELINE)
												.addComponent(lblType)
												.addComponent(wndComboBoxType, GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(ComponentPlacement.UNRELATED)
								.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
										.addComponent(lblCompare)
										.addComponent(wndComboBoxCompare, GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(ComponentPlacement.UNRELATED)
								.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
										.addComponent(lblSize)
										.addComponent(wndSpinnerValue, GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.addComponent(wndComboBoxUnit, GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
								.addContainerGap(1, Short.MAX_VALUE)));
		setLayout(groupLayout);

		// The order of addItem is the order shown, and the first item added to an empty combo
		// becomes its initial selection.
		this.wndComboBoxUnit.addItem(SizeUnit.B);
		this.wndComboBoxUnit.addItem(SizeUnit.KB);
		this.wndComboBoxUnit.addItem(SizeUnit.MB);
		this.wndComboBoxUnit.addItem(SizeUnit.GB);

		this.wndComboBoxCompare.addItem(new ComboBoxItem(ComparisonType.GE));
		this.wndComboBoxCompare.addItem(new ComboBoxItem(ComparisonType.GT));
		this.wndComboBoxCompare.addItem(new ComboBoxItem(ComparisonType.LE));
		this.wndComboBoxCompare.addItem(new ComboBoxItem(ComparisonType.LT));
		this.wndComboBoxCompare.addItem(new ComboBoxItem(ComparisonType.EQ));
		this.wndComboBoxCompare.addItem(new ComboBoxItem(ComparisonType.NE));

		this.wndComboBoxType.addItem(AnyOrAllType.ALL);
		this.wndComboBoxType.addItem(AnyOrAllType.ANY);

		// A fresh ComboBoxItem works because a non-editable JComboBox looks for a list element
		// equal to the argument, and ComboBoxItem.equals compares by ComparisonType. If nothing
		// matches, the selection stays on the first item added, GE.
		this.wndComboBoxCompare.setSelectedItem(new ComboBoxItem(desc.getCmpType()));
		this.wndComboBoxUnit.setSelectedItem(desc.getSizeUnit());
		this.wndSpinnerValue.setValue(desc.getSize());
		this.wndComboBoxType.setSelectedItem(desc.getType());

		// Reports the initial state to listeners right away, so OK is enabled from the start.
		updateControlsState();
	}

	@Override
	public IReqDesc getDesc() {
		// All combos are filled in the constructor and so always hold a selection here; each cast
		// matches the type added there.
		long value = (long) this.wndSpinnerValue.getValue();
		var item = (ComboBoxItem) this.wndComboBoxCompare.getSelectedItem();
		var unit = (SizeUnit) this.wndComboBoxUnit.getSelectedItem();
		var type = (AnyOrAllType) this.wndComboBoxType.getSelectedItem();
		return new AttachSizeReqDesc(type, value, unit, item.getType());
	}

	@Override
	public String getDescription() {
		return "Provide message attachment size.";
	}

	@Override
	public String getWindowTitle() {
		return "Attachment Size";
	}

	@Override
	public void updateControlsState() {
		// may be called before the controls are created
		if (this.wndComboBoxCompare == null)
			return;
		// No input can be invalid, so OK is enabled unconditionally.
		var event = new DescPanelEvent(this);
		event.enableButtonOK = true;
		fireUpdateControlsEvent(event);
	}

	@Override
	public OnlineHelpUrl getHelpUrl() {
		return onlineHelpUrl;
	}

	private class ComboBoxItem {
		private ComparisonType type;

		public ComboBoxItem(ComparisonType type) {
			this.type = type;
		};

		@Override
		public String toString() {
			return type.toStringFull();
		}

		public ComparisonType getType() {
			return type;
		}

		@Override
		public boolean equals(Object obj) {
			// Objects of another class fall back to identity comparison; two items are equal when
			// they wrap the same ComparisonType constant.
			if (!(obj instanceof ComboBoxItem oth))
				return super.equals(obj);
			return oth.getType() == this.type;
		}
	}
}
