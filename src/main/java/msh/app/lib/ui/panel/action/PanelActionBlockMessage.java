/*
 * Shows a form for editing a block-message action and turns the user's choices back into a new
 * descriptor. A combo box picks the milter status type, and the response code, status and message
 * fields are enabled only for the CUSTOM type. Changes to the combo box or to the response-code
 * text run updateControlsState. That method toggles the fields and reports through
 * fireUpdateControlsEvent whether OK may be enabled. getDesc reads the widgets at call time, so it
 * reflects whatever the user has entered so far.
 */
package msh.app.lib.ui.panel.action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import msh.app.lib.MilterHandlerStatus;
import msh.app.lib.action.desc.BlockMessageActionDesc;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.iface.MilterHandlerStatusType;
import msh.app.lib.ui.DescPanelEvent;
import msh.app.lib.ui.panel.AbstractDescPanel;
import msh.lib.base.iface.IContext;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;

public class PanelActionBlockMessage extends AbstractDescPanel<IActionDesc> {
	
	private static final long serialVersionUID = 4400414600771987894L;

	@SuppressWarnings("unused")
	private IContext context;

	/**
	 * Response-code field; while CUSTOM is selected it must hold non-blank text for OK to be
	 * enabled.
	 */
	private JTextField wndTextFieldRCode;
	private JTextField wndTextFieldMessage;
	private JTextField wndTextFieldXCode;
	private JComboBox<MilterHandlerStatusType> wndComboBoxType;


	/**
	 * 
	 * Create the panel.
	 * 
	 * @param context the application's context
	 * @param desc a descriptor
	 */
	public PanelActionBlockMessage(IContext context,
			BlockMessageActionDesc desc) {
		this.context = context;
		JLabel wndLabelType = new JLabel("Type:");
		wndLabelType.setDisplayedMnemonic('t');
		wndComboBoxType = new JComboBox<MilterHandlerStatusType>();
		JLabel wndLabelRCode = new JLabel("Response code:");
		wndLabelRCode.setDisplayedMnemonic('r');
		wndTextFieldRCode = new JTextField();
		wndTextFieldRCode.setHorizontalAlignment(SwingConstants.CENTER);
		wndTextFieldRCode.setColumns(10);
		// Every document change (insert, remove or attribute change) re-runs updateControlsState,
		// so the OK state follows each keystroke in the response code.
		wndTextFieldRCode.getDocument().addDocumentListener(new DocumentListener() {
			
			@Override
			public void removeUpdate(DocumentEvent e) {
				updateControlsState();
			}
			
			@Override
			public void insertUpdate(DocumentEvent e) {
				updateControlsState();
			}
			
			@Override
			public void changedUpdate(DocumentEvent e) {
				updateControlsState();
			}
		});

		JLabel wndLabelXCode = new JLabel("Status:");
		wndLabelXCode.setDisplayedMnemonic('s');
		JLabel wndLabelMessage = new JLabel("Message:");
		wndLabelMessage.setDisplayedMnemonic('m');
		wndTextFieldMessage = new JTextField();
		wndTextFieldMessage.setColumns(10);

		wndTextFieldXCode = new JTextField();
		wndTextFieldXCode.setHorizontalAlignment(SwingConstants.CENTER);
		wndTextFieldXCode.setColumns(10);
		
		// Labels form one column and inputs a second; the status label and field sit to the right
		// of the type/response-code column. Vertically the rows are type, then response code with
		// status, then message.
		GroupLayout groupLayout = new GroupLayout(this);
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(wndLabelMessage, GroupLayout.PREFERRED_SIZE, 66, GroupLayout.PREFERRED_SIZE)
						.addComponent(wndLabelType)
						.addComponent(wndLabelRCode))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(wndTextFieldMessage, GroupLayout.DEFAULT_SIZE, 1, Short.MAX_VALUE)
						.addGroup(groupLayout.createSequentialGroup()
							.addGroup(groupLayout.createParallelGroup(Alignment.TRAILING, false)
								.addComponent(wndComboBoxType, Alignment.LEADING, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(wndTextFieldRCode, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 103, Short.MAX_VALUE))
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(wndLabelXCode, GroupLayout.PREFERRED_SIZE, 62, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(wndTextFieldXCode, GroupLayout.PREFERRED_SIZE, 89, GroupLayout.PREFERRED_SIZE)))
					.addContainerGap())
		);
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
						.addComponent(wndLabelType)
						.addComponent(wndComboBoxType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
						.addComponent(wndLabelRCode)
						.addComponent(wndTextFieldRCode, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(wndLabelXCode)
						.addComponent(wndTextFieldXCode, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
						.addComponent(wndTextFieldMessage, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(wndLabelMessage))
					.addContainerGap(1, Short.MAX_VALUE))
		);
		this.setLayout(groupLayout);		
		
		// Items are added before the action listener is registered, so an action event fired while
		// the list is filled does not reach updateControlsState.
		wndComboBoxType.addItem(MilterHandlerStatusType.DISCARD);
		wndComboBoxType.addItem(MilterHandlerStatusType.REJECT);
		wndComboBoxType.addItem(MilterHandlerStatusType.TEMPFAIL);
		wndComboBoxType.addItem(MilterHandlerStatusType.CUSTOM);
		wndComboBoxType.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateControlsState();
			}
		});
		// The combo box is not editable, so a stored type that is not one of the four items leaves
		// the first item, DISCARD, selected. Setting the field texts here fires the document
		// listener on the response-code field.
		MilterHandlerStatus status = desc.getMilterHandlerStatus();
		wndComboBoxType.setSelectedItem(status.getType());
		wndTextFieldMessage.setText(status.getMessage());
		wndTextFieldRCode.setText(status.getRCode());
		wndTextFieldXCode.setText(status.getXCode());
		// Explicit call once all values are loaded, so field enablement and the OK state match
		// them even if no listener fired.
		updateControlsState();
	}

	@Override
	public IActionDesc getDesc() {
		// getSelectedItem returns Object, hence the cast; only the four enum items can be
		// selected.
		MilterHandlerStatusType type = (MilterHandlerStatusType) wndComboBoxType.getSelectedItem();
		MilterHandlerStatus status = new MilterHandlerStatus(type);
		
		// For non-custom types the text fields are ignored and the status carries only its type.
		// For CUSTOM the three trimmed texts replace it, e.g. a response code of " 550 " is stored
		// as "550".
		if (type == MilterHandlerStatusType.CUSTOM) {
			String code = wndTextFieldRCode.getText().trim();
			String excode = wndTextFieldXCode.getText().trim();
			String message = wndTextFieldMessage.getText().trim();
			
			status = new MilterHandlerStatus(code, excode, message);
		}
		
		return new BlockMessageActionDesc(status);
	}

	@Override
	public String getDescription() {
		return "Provide parameters for blocking message.";
	}

	@Override
	public String getWindowTitle() {
		return "Block Message";
	}

	@Override
  public OnlineHelpUrl getHelpUrl() {
		return OnlineHelpUrl.ACTION_BLOCK_MESSAGE;
  }

	@Override
  public void updateControlsState() {
		// Returns early on any call made before the combo box field has been assigned.
		if (wndComboBoxType == null)
			return;
		
		MilterHandlerStatusType type = (MilterHandlerStatusType) wndComboBoxType.getSelectedItem();
		boolean enableCustom = (type == MilterHandlerStatusType.CUSTOM);
		
		boolean enableButtonOK = true;
		
		if (enableCustom) {
			// Example: CUSTOM with a response code of "   " trims to empty, so OK is disabled; any
			// other type leaves OK enabled whatever the fields contain.
			enableButtonOK = !wndTextFieldRCode.getText().trim().isEmpty();
		}
		
		wndTextFieldRCode.setEnabled(enableCustom);
		wndTextFieldXCode.setEnabled(enableCustom);
		wndTextFieldMessage.setEnabled(enableCustom);
		
		// The event carries the computed OK flag to the panel's listeners through
		// fireUpdateControlsEvent.
		DescPanelEvent event = new DescPanelEvent(this);
		event.enableButtonOK = enableButtonOK;
		this.fireUpdateControlsEvent(event);
  }
}
