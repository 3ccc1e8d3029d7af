package msh.app.lib.ui.panel;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import msh.app.lib.ui.DescPanelEvent;

/**
 * <p>
 * Panel implementation with only one input line 
 *
 */
public abstract class AbstractPanelOneLineInput <T> extends AbstractDescPanel<T> {
	private static final long serialVersionUID = -4146753310488008867L;

	private JTextField wndTextFieldAddress;
	private String description;
	private String windowTitle;
	private JLabel wndLabel;
	
	/**
	 * Constructor
	 */
	public AbstractPanelOneLineInput (){
		this.wndLabel = new JLabel("(sample label text):");
		// A space mnemonic acts as a placeholder until setLabelText supplies a real letter.
		this.wndLabel.setDisplayedMnemonic(' ');
		this.wndTextFieldAddress = new JTextField();
		this.wndLabel.setLabelFor(this.wndTextFieldAddress);
		this.wndTextFieldAddress.setColumns(10);
		GroupLayout groupLayout = new GroupLayout(this);
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(this.wndTextFieldAddress, GroupLayout.DEFAULT_SIZE, 1, Short.MAX_VALUE)
						.addComponent(this.wndLabel))
					.addContainerGap())
		);
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addContainerGap()
					.addComponent(this.wndLabel)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(this.wndTextFieldAddress, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addContainerGap(1, Short.MAX_VALUE))
		);
		this.setLayout(groupLayout);
		// Every edit to the field, including setUserInput, re-evaluates the OK button so its state
		// never lags the text.
		this.wndTextFieldAddress.getDocument().addDocumentListener(new DocumentListener() {
			public void removeUpdate(DocumentEvent e) {
				updateControlsState();
			}
			public void insertUpdate(DocumentEvent e) {
				updateControlsState();
			}
			public void changedUpdate(DocumentEvent e) {
				updateControlsState();
			}
		});
	}
	
	/**
	 * Setter 
	 * 
	 * @param description
	 *            - description to set
	 */
	public void setDescription (String description){
		this.description = description;
	}

	/*
	 * (non-Javadoc)
	 * @see msh.app.lib.ui.IDescPanel#getDescription()
	 */
	@Override
	public String getDescription() {
		return this.description;
	}

	/*
	 * (non-Javadoc)
	 * @see msh.app.lib.ui.IDescPanel#updateControlsState()
	 */
	@Override
	public void updateControlsState() {
		DescPanelEvent event = new DescPanelEvent(this);
		// OK is enabled only when the field holds something besides whitespace; "  " counts as
		// empty.
		event.enableButtonOK = !this.wndTextFieldAddress.getText().trim().isEmpty();
		this.fireUpdateControlsEvent(event);
	}

	/*
	 * (non-Javadoc)
	 * @see msh.app.lib.ui.IDescPanel#getWindowTitle()
	 */
	@Override
	public String getWindowTitle() {
		return this.windowTitle;
	}
	
	/**
	 * Setter
	 * 
	 * @param title - set window title to show in window header
	 */
	public void setWindowTitle (String title){
		this.windowTitle = title;
	}
	
	/**
	 * To set all what we want to see/display in label associated with.
	 *  
	 * @param text - text in label
	 * @param mnemonic - mnemonics for the label 
	 */
	public void setLabelText (String text, char mnemonic){
		this.wndLabel.setText (text);
		this.wndLabel.setDisplayedMnemonic(mnemonic);
	}

	/**
	 * Gets what user typed into the text input
	 * 
	 * @return - string (that user typed in the wnd's text input)
	 */
	protected String getUserInput() {
		// The value is trimmed, matching the emptiness test in updateControlsState, so
		// whitespace-only input never passes as valid.
		return this.wndTextFieldAddress.getText().trim();
	}
	
	/**
	 * Sets the string to the text input on the UI
	 * 
	 * @param input - text to display in the text input
	 */
	protected void setUserInput(String input) {
		this.wndTextFieldAddress.setText(input);
	}
	
}
