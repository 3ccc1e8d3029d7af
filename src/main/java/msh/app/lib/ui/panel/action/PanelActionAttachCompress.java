/*
 * Builds the settings panel for an action that compresses attachments above a size threshold. The
 * threshold is entered as a non-negative whole number plus a unit, and two text fields list
 * attachment names and types to skip, separated by semicolons. The constructor lays out the
 * controls and fills them from the given description, and getDesc reads them back into a new
 * description. OK is never disabled here, so any combination of values is accepted.
 */
package msh.app.lib.ui.panel.action;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SpinnerNumberModel;

import msh.app.lib.SizeUnit;
import msh.app.lib.action.desc.AttachCompressActionDesc;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.ui.DescPanelEvent;
import msh.app.lib.ui.panel.AbstractDescPanel;
import msh.lib.base.iface.IContext;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;

public class PanelActionAttachCompress extends AbstractDescPanel<IActionDesc> {
	private static final long serialVersionUID = -3706790467153434418L;
	private JSpinner wndSpinnerValue;
	private JComboBox<SizeUnit> wndComboBoxUnit;
	private JTextField wndTextFieldSkipName;
	private JTextField wndTextFieldSkipType;
	private IContext context;

	public PanelActionAttachCompress(IContext context, AttachCompressActionDesc desc) {
		super();
		this.context = context;
		wndSpinnerValue = new JSpinner();
		// The model holds Long values from 0 upward with no maximum and a step of 1; getDesc casts
		// the spinner value to Long, so the model must keep producing Long.
		wndSpinnerValue.setModel(new SpinnerNumberModel(Long.valueOf(0), Long.valueOf(0), null, Long.valueOf(1)));

		var wndLabelLargerThan = new JLabel("Larger than:");
		wndLabelLargerThan.setDisplayedMnemonic('l');
		wndComboBoxUnit = new JComboBox<>();

		JLabel lblNewLabel = new JLabel("Skip attachments by name, separate multiple with ;");
		lblNewLabel.setDisplayedMnemonic('n');

		wndTextFieldSkipName = new JTextField();
		wndTextFieldSkipName.setColumns(10);

		JLabel lblNewLabel_2 = new JLabel("Skip attachments by type, separate multiple with ;");
		lblNewLabel_2.setDisplayedMnemonic('t');

		wndTextFieldSkipType = new JTextField();
		wndTextFieldSkipType.setColumns(10);

		var groupLayout = new GroupLayout(this);
		groupLayout.setHorizontalGroup(
				groupLayout.createParallelGroup(Alignment.LEADING)
						.addGroup(groupLayout.createSequentialGroup()
								.addContainerGap()
								.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
										.addGroup(groupLayout.createSequentialGroup()
												.addComponent(wndLabelLargerThan)
												.addGap(46)
												.addComponent(wndSpinnerValue, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
												.addGap(12)
												.addComponent(wndComboBoxUnit, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
												.addContainerGap(1, Short.MAX_VALUE))
										.addGroup(groupLayout.createSequentialGroup()
												.addComponent(lblNewLabel)
												.addContainerGap(1, Short.MAX_VALUE))
										.addGroup(groupLayout.createSequentialGroup()
												.addComponent(lblNewLabel_2)
												.addContainerGap(1, Short.MAX_VALUE))
										.addGroup(Alignment.TRAILING, groupLayout.createSequentialGroup()
												.addGroup(groupLayout.createParallelGroup(Alignment.TRAILING)
														.addComponent(wndTextFieldSkipType, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 1, Short.MAX_VALUE)
														.addComponent(wndTextFieldSkipName, GroupLayout.DEFAULT_SIZE, 1, Short.MAX_VALUE))
												.addContainerGap()))));
		groupLayout.setVerticalGroup(
				groupLayout.createParallelGroup(Alignment.LEADING)
						.addGroup(groupLayout.createSequentialGroup()
								.addContainerGap()
								.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
										.addComponent(wndLabelLargerThan)
										.addComponent(wndSpinnerValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.addComponent(wndComboBoxUnit, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(ComponentPlacement.UNRELATED)
								.addComponent(lblNewLabel)
								.addPreferredGap(ComponentPlacement.RELATED)
								.addComponent(wndTextFieldSkipName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(ComponentPlacement.UNRELATED)
								.addComponent(lblNewLabel_2)
								.addPreferredGap(ComponentPlacement.RELATED)
								.addComponent(wndTextFieldSkipType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addContainerGap(1, Short.MAX_VALUE)));
		setLayout(groupLayout);

		// Units are listed from smallest to largest; the first added, B, becomes the selection,
		// and setSelectedItem below keeps it when the description's unit is not in the list.
		wndComboBoxUnit.addItem(SizeUnit.B);
		wndComboBoxUnit.addItem(SizeUnit.KB);
		wndComboBoxUnit.addItem(SizeUnit.MB);
		wndComboBoxUnit.addItem(SizeUnit.GB);

		wndComboBoxUnit.setSelectedItem(desc.getUnit());
		// The description's value goes to the Long-typed model set above.
		wndSpinnerValue.setValue(desc.getValue());
		wndTextFieldSkipName.setText(desc.getSkipFileName());
		wndTextFieldSkipType.setText(desc.getSkipFileType());
		updateControlsState();
	}

	@Override
	public IActionDesc getDesc() {
		// Unboxes the Long from the spinner; a threshold of 5 with MB selected yields a
		// description holding 5 and MB.
		long value = (Long) wndSpinnerValue.getValue();
		SizeUnit unit = (SizeUnit) wndComboBoxUnit.getSelectedItem();
		// Both skip lists are trimmed as whole strings, and the entries between semicolons are
		// passed on as typed.
		String skipName = wndTextFieldSkipName.getText().trim();
		String skipType = wndTextFieldSkipType.getText().trim();
		return new AttachCompressActionDesc(value, unit, skipName, skipType);
	}

	@Override
	public String getDescription() {
		return "Provide parameters needed for compressing attachments.";
	}

	@Override
	public String getWindowTitle() {
		return "Compress Attachments";
	}

	@Override
	public void updateControlsState() {
		// Returns before anything is fired if called before the constructor has created the
		// spinner.
		if (wndSpinnerValue == null) {
			return;
		}
		var event = new DescPanelEvent(this);
		// OK is always enabled: the spinner cannot go below 0, a unit is always selected, and
		// empty skip lists are accepted.
		event.enableButtonOK = true;
		super.fireUpdateControlsEvent(event);
	}

	@Override
	public OnlineHelpUrl getHelpUrl() {
		// Points the help button at the compress-attachments help entry.
		return OnlineHelpUrl.ACTION_COMPRESS_ATTACHMENTS;
	}
}
