/*
 * Builds a Swing panel that edits a message-size requirement made of a comparison operator, a
 * non-negative whole number and a size unit. The constructor creates the controls as locals, lays
 * them out, fills both combo boxes, preselects them from the given description and only then
 * stores them in fields. getDesc reads the three controls back into a new MessageSizeReqDesc.
 * updateControlsState always enables the OK button once the fields are set.
 */
package msh.app.lib.ui.panel.req;

import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;

import msh.app.lib.ComparisonType;
import msh.app.lib.SizeUnit;
import msh.app.lib.req.desc.MessageSizeReqDesc;
import msh.app.lib.req.iface.IReqDesc;
import msh.app.lib.ui.DescPanelEvent;
import msh.app.lib.ui.panel.AbstractDescPanel;
import msh.lib.base.iface.IContext;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;

public class PanelReqMessageSize extends AbstractDescPanel<IReqDesc>{

	private static final long serialVersionUID = -3706790467153434418L;

	private final OnlineHelpUrl onlineHelpUrl;

	private IContext context;

	/**
	 * Create panel.
	 */
	public PanelReqMessageSize(final IContext context,
								final MessageSizeReqDesc				 desc,
							   final OnlineHelpUrl						 onlineHelpUrl) {
		super();

		this.context = context;
		this.onlineHelpUrl = onlineHelpUrl;

		var lblNewLabel = new JLabel("Compare:");
		lblNewLabel.setDisplayedMnemonic('c');

		final var localWndSpinnerValue = new JSpinner();
		// Long values from zero upward with no maximum and a step of one; getDesc casts the
		// spinner value to Long, so the model must keep producing Long values.
		localWndSpinnerValue.setModel(new SpinnerNumberModel(0L, 0L, null, 1L));

		final var localWndComboBoxCompare = new JComboBox<ComboBoxItem>();

		var lblNewLabel_1 = new JLabel("Size:");
		lblNewLabel_1.setDisplayedMnemonic('s');

		final var localWndComboBoxUnit = new JComboBox<SizeUnit>();
		GroupLayout groupLayout = new GroupLayout(this);
		// Labels share one leading column; the value spinner (80 wide) and unit combo sit side by
		// side, and the compare combo is fixed at 145 wide.
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(lblNewLabel)
						.addComponent(lblNewLabel_1))
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(localWndSpinnerValue, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
							.addGap(12)
							.addComponent(localWndComboBoxUnit, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
						.addComponent(localWndComboBoxCompare, GroupLayout.PREFERRED_SIZE, 145, GroupLayout.PREFERRED_SIZE))
					.addContainerGap(1, Short.MAX_VALUE))
		);
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(lblNewLabel)
						.addComponent(localWndComboBoxCompare, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
					.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(lblNewLabel_1)
						.addComponent(localWndSpinnerValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(localWndComboBoxUnit, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addContainerGap(1, Short.MAX_VALUE))
		);
		this.setLayout(groupLayout);

		localWndComboBoxUnit.addItem(SizeUnit.B);
		localWndComboBoxUnit.addItem(SizeUnit.KB);
		localWndComboBoxUnit.addItem(SizeUnit.MB);
		localWndComboBoxUnit.addItem(SizeUnit.GB);

		// Insertion order is display order; GE is added first, so it stays selected when the
		// description's type matches no item.
		localWndComboBoxCompare.addItem(new ComboBoxItem(msh.app.lib.ComparisonType.GE));
		localWndComboBoxCompare.addItem(new ComboBoxItem(msh.app.lib.ComparisonType.GT));
		localWndComboBoxCompare.addItem(new ComboBoxItem(msh.app.lib.ComparisonType.LE));
		localWndComboBoxCompare.addItem(new ComboBoxItem(msh.app.lib.ComparisonType.LT));
		localWndComboBoxCompare.addItem(new ComboBoxItem(msh.app.lib.ComparisonType.EQ));
		localWndComboBoxCompare.addItem(new ComboBoxItem(msh.app.lib.ComparisonType.NE));

		// desc must not be null, since its getters are called directly. A fresh ComboBoxItem can
		// select the matching entry only because ComboBoxItem.equals compares the operator, not
		// the instance.
		localWndComboBoxCompare.setSelectedItem(new ComboBoxItem(desc.getCmpType()));
		localWndComboBoxUnit .setSelectedItem(desc.getSizeUnit());
		localWndSpinnerValue .setValue(desc.getValue());

		this.wndSpinnerValue     = localWndSpinnerValue;
		this.wndComboBoxCompare  = localWndComboBoxCompare;
		this.wndComboBoxUnit     = localWndComboBoxUnit;

		// Runs after the fields are assigned, so the null guard in updateControlsState passes and
		// the OK button is enabled.
		this.updateControlsState();
	}

	private JComboBox<ComboBoxItem> wndComboBoxCompare;
	private JSpinner           wndSpinnerValue;
	private JComboBox<SizeUnit>     wndComboBoxUnit;
	@Override
	public IReqDesc getDesc() {
		// Both combos always hold items and adding the first item selects it, so neither selected
		// item is null here.
		final var value   = (Long)wndSpinnerValue.getValue();
		final var item    = (ComboBoxItem)wndComboBoxCompare.getSelectedItem();
		final var sUnit   = (SizeUnit)wndComboBoxUnit.getSelectedItem();

		return new MessageSizeReqDesc(value, sUnit, item.getType());
	}

	@Override
	public String getDescription() {
		return "Provide message size and comparison type.";
	}

	@Override
	public String getWindowTitle() {
		return "Message Size";
	}

	@Override
	public void updateControlsState() {
		// Returns without firing an event if called before the constructor has assigned the
		// controls to fields.
		if(wndComboBoxCompare == null) {
			return;
		}
		var event = new DescPanelEvent(this);
		// Every combination of operator, value and unit is accepted, so OK is never disabled by
		// this panel.
		event.enableButtonOK = true;
		this.fireUpdateControlsEvent(event);
	}

	@Override
	public OnlineHelpUrl getHelpUrl() {
		return this.onlineHelpUrl;
	}

	private class ComboBoxItem {
		private ComparisonType type;
		public ComboBoxItem(final ComparisonType type) {
			this.type        = type;
		}
		/**
		 * This text is what the compare combo shows for each entry.
		 */
		public String toString() {
			return type.toStringFull();
		}
		/**
		 * @return the type
		 */
		public ComparisonType getType() {
			return type;
		}
		@Override
		public boolean equals(final Object obj) {
			// Any other kind of object falls back to identity comparison, so it never equals an
			// item.
			if(!(obj instanceof ComboBoxItem)) {
				return super.equals(obj);
			}

			final var oth = (ComboBoxItem)obj;
			return (oth.getType() == type);
		}
	}
}
