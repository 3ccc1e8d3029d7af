package msh.app.lib.ui.panel;

import java.awt.Dimension;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import msh.app.lib.ui.DescPanelEvent;
import msh.lib.base.SearchPatternType;
import msh.lib.ui.panel.ComboItemSearchPatternType;

/**
 * <p>
 * Panel implementation with only one input line and pattern choice 
 *
 */
public abstract class AbstractPanelWildRegexOneLineInput <T> extends AbstractDescPanel<T> {
	private static final long serialVersionUID = -4146753310488008867L;

	private String description;
	private String windowTitle;
	private JLabel wndLabel;
	private JScrollPane scrollPane;
	private JTextArea wndTextArea;
	private JComboBox<ComboItemSearchPatternType> wndComboBoxSearchPattern;
	private JLabel wndMatchType;
	
	/**
	 * Constructor
	 */
	public AbstractPanelWildRegexOneLineInput (){
		// A fixed preferred size of 320 by 140 gives the multi-line text area room, since it fills
		// the remaining height.
		this.setPreferredSize(new Dimension(320, 140));
		this.wndLabel = new JLabel("(sample label text):");
		this.wndLabel.setDisplayedMnemonic(' ');
		this.scrollPane = new JScrollPane();
		this.wndComboBoxSearchPattern = new JComboBox<>();
		this.wndMatchType = new JLabel("(sample label text)");
		this.wndMatchType.setDisplayedMnemonic('m');
		this.wndMatchType.setLabelFor(this.wndComboBoxSearchPattern);
		GroupLayout groupLayout = new GroupLayout(this);
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(this.scrollPane, Alignment.TRAILING)
						.addComponent(this.wndLabel)
						.addComponent(this.wndMatchType)
						.addComponent(this.wndComboBoxSearchPattern, GroupLayout.PREFERRED_SIZE, 178, GroupLayout.PREFERRED_SIZE))
					.addContainerGap())
		);
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addContainerGap()
					.addComponent(this.wndMatchType)
					.addGap(5)
					.addComponent(this.wndComboBoxSearchPattern, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(this.wndLabel)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(this.scrollPane, GroupLayout.DEFAULT_SIZE, 1, Short.MAX_VALUE)
					.addContainerGap())
		);
		this.wndTextArea = new JTextArea();
		// Line wrapping keeps long patterns inside the visible width; the scroll pane then grows
		// only vertically.
		this.wndTextArea.setLineWrap(true);
		// The text area goes into the scroll pane's viewport after the layout is built, since the
		// layout places only the scroll pane.
		this.scrollPane.setViewportView(this.wndTextArea);
		this.wndLabel.setLabelFor(this.wndTextArea);
		this.setLayout(groupLayout);
		this.wndTextArea.getDocument().addDocumentListener(new DocumentListener() {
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
		// Items are added in the fixed order exact, wildcards, regex; the first one added, exact,
		// is selected by default.
		this.wndComboBoxSearchPattern.addItem(new ComboItemSearchPatternType (SearchPatternType.EXACT));
		this.wndComboBoxSearchPattern.addItem(new ComboItemSearchPatternType (SearchPatternType.WILDCARDS));
		this.wndComboBoxSearchPattern.addItem(new ComboItemSearchPatternType (SearchPatternType.REGEX));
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
		// A multi-line value counts as empty when it holds only whitespace or line breaks, since
		// trim removes both.
		event.enableButtonOK = !this.wndTextArea.getText().trim().isEmpty();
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
	 * To set all what we want to see/display in label associated with match type choice.
	 *  
	 * @param text - text in label
	 * @param mnemonic - mnemonics for the label 
	 */
	public void setMatchTypeLabelText (String text, char mnemonic){
		this.wndMatchType.setText (text);
		this.wndMatchType.setDisplayedMnemonic(mnemonic);
	}

	/**
	 * Gets what user typed into the text input
	 * 
	 * @return - string (that user typed in the wnd's text input)
	 */
	protected String getUserInput() {
		return this.wndTextArea.getText().trim();
	}
	
	/**
	 * Sets the string to the text input on the UI
	 * 
	 * @param input - text to display in the text input
	 */
	protected void setUserInput(String input) {
		this.wndTextArea.setText(input);
	}

	/**
	 * Show for user search pattern type and enable its choose. 
	 * 
	 * @param type - pattern to show
	 */
	public void setSearchPattern(SearchPatternType type){
		// A new item is passed in, so selection works only if ComboItemSearchPatternType equality
		// matches the items already in the list; otherwise the selection is left unchanged.
		this.wndComboBoxSearchPattern.setSelectedItem(new ComboItemSearchPatternType (type));
	}
		
	/**
	 * Get search pattern type from UI  
	 *  
	 * @return SearchPatternType - pattern to return 
	 */
	public SearchPatternType getSearchPattern(){
		// The cast relies on the combo box holding only ComboItemSearchPatternType items; it would
		// throw NullPointerException if nothing were selected.
		return ((ComboItemSearchPatternType)this.wndComboBoxSearchPattern.getSelectedItem()).getValue();
	}
		
}
