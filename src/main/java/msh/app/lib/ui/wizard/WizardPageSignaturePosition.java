/*
 * Wizard page that chooses where a signature is inserted: either the default method or a fixed
 * string typed by the user. setActions loads the page from the first action when it adds a
 * signature, getPosition turns the radio choice and text into a TemplatePosition, and beforeApply
 * rejects the fixed option with blank text. The radio listeners and setActions both call
 * updateControlsState so the text field is editable only while the fixed option is selected.
 */
package msh.app.lib.ui.wizard;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import msh.app.lib.TemplatePosition;
import msh.app.lib.TemplatePositionType;
import msh.app.lib.action.desc.AddSignatureActionDesc;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.action.iface.IActionDescCollection;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IUIMessageHandler;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;

public class WizardPageSignaturePosition extends JPanel implements IWizardPage {

	private static final long serialVersionUID = -1846633745450415750L;

	private final ButtonGroup buttonGroup = new ButtonGroup();

	private final OnlineHelpUrl onlineHelpUrl;
	private JTextField wndTextValue;
	private IContext context;
	private JRadioButton wndRadioRegex;
	private JRadioButton wndRadioFixed;
	
	/**
	 * Lets updateControlsState return early until the constructor has built every control it
	 * reads.
	 */
	private boolean controlsInitialized = false;

	public WizardPageSignaturePosition(IContext context, OnlineHelpUrl onlineHelpUrl) {
		this.context = context;
		this.onlineHelpUrl = onlineHelpUrl;
	
		wndTextValue = new JTextField();
		wndTextValue.setColumns(10);
		
		wndRadioRegex = new JRadioButton("Use default signature positioning method"); //$NON-NLS-1$
		wndRadioRegex.addActionListener(new ActionListenerImplementation());
		// The default method starts selected, so a new page maps to REGEX in getPosition.
		wndRadioRegex.setSelected(true);
		buttonGroup.add(wndRadioRegex);
		
		wndRadioFixed = new JRadioButton("Use fixed string to insert signature"); //$NON-NLS-1$
		wndRadioFixed.addActionListener(new ActionListenerImplementation());
		buttonGroup.add(wndRadioFixed);
		
		GroupLayout groupLayout = new GroupLayout(this);
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(wndRadioFixed)
						.addComponent(wndRadioRegex)
						.addGroup(groupLayout.createSequentialGroup()
							.addGap(21)
							.addComponent(wndTextValue, GroupLayout.DEFAULT_SIZE, 409, Short.MAX_VALUE)))
					.addContainerGap())
		);
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addContainerGap()
					.addComponent(wndRadioRegex)
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addComponent(wndRadioFixed)
					.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
					.addComponent(wndTextValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addContainerGap(220, Short.MAX_VALUE))
		);
		setLayout(groupLayout);

		controlsInitialized = true;
		// With the default method selected, this first call disables the text field.
		updateControlsState();
	}

	@Override
	public String getWizardPageName() {
		return "Positioning"; //$NON-NLS-1$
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
		return true;
	}

	@Override
	public boolean beforeApply() {
		// Trimming means text made only of spaces counts as empty; the check runs only for the
		// fixed option, since the text is not used by the default method.
		if (wndRadioFixed.isSelected() && wndTextValue.getText().trim().isEmpty()) {
			context.getAs(IUIMessageHandler.class).showInformationMessage("Fixed string for signature positioning cannot be empty!"); //$NON-NLS-1$
			return false;
		}
		return true;
	}

	private void updateControlsState() {
		if(controlsInitialized == false) {
			return;
		}

		boolean enableFixedText = wndRadioFixed.isSelected();
		
		wndTextValue.setEnabled(enableFixedText);
	}

	public TemplatePosition getPosition() {
		TemplatePosition position = new TemplatePosition();
		// Any state other than the default radio being selected maps to FIXED; the text is stored
		// in both cases, even when REGEX is chosen.
		position.setType(wndRadioRegex.isSelected() ? TemplatePositionType.REGEX : TemplatePositionType.FIXED);
		position.setValue(wndTextValue.getText());
		return position;
	}

	public void setActions(IActionDescCollection actions) {
		// Only the first action is considered; when there is none or it does not add a signature,
		// the controls keep their current state.
		IActionDesc first = actions.getFirst();
		if(first == null) {
			return;
		}
		
		if((first instanceof AddSignatureActionDesc) == false) {
			return;
		}
		
		AddSignatureActionDesc desc = (AddSignatureActionDesc)first;
		TemplatePosition position = desc.getPosition();
		
		wndRadioRegex.setSelected(position.getType() == TemplatePositionType.REGEX);
		wndRadioFixed.setSelected(position.getType() == TemplatePositionType.FIXED);
		
		wndTextValue.setText(position.getValue());
		
		// Calling setSelected does not fire action events, so the listeners do not run and the
		// text field's enabled state is refreshed explicitly here.
		updateControlsState();
	}

	/**
	 * Shared by both radio buttons; any click re-evaluates whether the text field should be
	 * enabled.
	 */
	private final class ActionListenerImplementation implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			updateControlsState();
		}
	}
}
