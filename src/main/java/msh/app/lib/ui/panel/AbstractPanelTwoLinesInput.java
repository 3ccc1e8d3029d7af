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
 * It's implementation of AbstractDescPanel (IDescPanel as well) that provides to
 * user two textfields's for user's input. As additional is getters to user's
 * input as well.
 * <p>
 * And we can set default values to the inputs from outside. In such way the
 * user only can check it and change it or cancel working with the panel.
 * 
 */
public abstract class AbstractPanelTwoLinesInput<T> extends AbstractDescPanel<T> {
	private static final long serialVersionUID = -4146753310488008867L;

	private JTextField wndInputFirst;
	private String description;
	private String windowTitle;
	private JLabel wndLabelFirst;
	private JLabel wndLabelSecond;
	private JTextField wndInputSecond;

	/**
	 * Constructor
	 */
	public AbstractPanelTwoLinesInput() {

		this.wndLabelFirst = new JLabel("(sample label text):");

		this.wndLabelFirst.setDisplayedMnemonic(' ');
		this.wndInputFirst = new JTextField();
		this.wndLabelFirst.setLabelFor(this.wndInputFirst);
		this.wndInputFirst.setColumns(10);

		this.wndLabelSecond = new JLabel("(sample label text):");
		this.wndLabelSecond.setDisplayedMnemonic(' ');
		this.wndInputSecond = new JTextField();
		// Like the first field, the second label is linked with setLabelFor, so its mnemonic
		// moves focus to this field.
		this.wndLabelSecond.setLabelFor(this.wndInputSecond);
		this.wndInputSecond.setColumns(10);

		GroupLayout groupLayout = new GroupLayout(this);
		groupLayout.setHorizontalGroup(
				groupLayout.createParallelGroup(Alignment.LEADING)
						.addGroup(groupLayout.createSequentialGroup().addContainerGap()
								.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
										.addComponent(this.wndInputFirst, GroupLayout.DEFAULT_SIZE, 1, Short.MAX_VALUE)
										.addComponent(this.wndLabelFirst).addComponent(this.wndLabelSecond)
										.addComponent(this.wndInputSecond, GroupLayout.DEFAULT_SIZE, 1, Short.MAX_VALUE))
								.addContainerGap()));
		groupLayout.setVerticalGroup(
				groupLayout.createParallelGroup(Alignment.LEADING)
						.addGroup(
								groupLayout.createSequentialGroup().addContainerGap().addComponent(this.wndLabelFirst)
										.addPreferredGap(ComponentPlacement.RELATED)
										.addComponent(this.wndInputFirst, GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(ComponentPlacement.UNRELATED)
										.addComponent(this.wndLabelSecond)
										.addPreferredGap(ComponentPlacement.RELATED)
										.addComponent(this.wndInputSecond, GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.addContainerGap(1, Short.MAX_VALUE)));
		this.setLayout(groupLayout);

		// Both fields get a listener because the OK state depends on the two of them; an edit in
		// either re-evaluates it.
		this.wndInputFirst.getDocument().addDocumentListener(new DocumentListener() {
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

		this.wndInputSecond.getDocument().addDocumentListener(new DocumentListener() {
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
	 *            - set the description to get it later
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see msh.app.lib.ui.IDescPanel#getDescription()
	 */
	@Override
	public String getDescription() {
		return this.description;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see msh.app.lib.ui.IDescPanel#updateControlsState()
	 */
	@Override
	public void updateControlsState() {
		DescPanelEvent event = new DescPanelEvent(this);
		// OK starts enabled and each field can only turn it off, so both conditions must pass for
		// OK to stay on.
		boolean enableOK = true;
		
		// The emptiness check always trims, even when isFirstUserInputTrimmed returns false, so a
		// whitespace-only value is rejected unless empty input is allowed.
		if (!this.isFirstUserInputEmptyAllowed() && this.wndInputFirst.getText().trim().isEmpty()) {
			enableOK = false;
		}
		// Same rule for the second field: with the defaults, both fields must contain
		// non-whitespace text.
		if  (!this.isSecondUserInputEmptyAllowed() && this.wndInputSecond.getText().trim().isEmpty()) {
			enableOK = false;
		}

		event.enableButtonOK = enableOK;
		this.fireUpdateControlsEvent(event);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see msh.app.lib.ui.IDescPanel#getWindowTitle()
	 */
	@Override
	public String getWindowTitle() {
		return this.windowTitle;
	}

	/**
	 * Setter
	 * 
	 * @param title
	 *            - title for main window to show it on the window's title header
	 */
	public void setWindowTitle(String title) {
		this.windowTitle = title;
	}

	/**
	 * Sets the text to labels and mnemonics to it
	 * 
	 * @param firstText - text for first input
	 * @param firstMnemonic - letter for mnemonics for the first label 
	 * @param secondText - text for second input
	 * @param secondMnemonic - letter for mnemonics for the second label
	 */
	public void setLabelText(String firstText, char firstMnemonic, String secondText, char secondMnemonic) {
		this.wndLabelFirst.setText(firstText);
		this.wndLabelFirst.setDisplayedMnemonic(firstMnemonic);
		this.wndLabelSecond.setText(secondText);
		this.wndLabelSecond.setDisplayedMnemonic(secondMnemonic);
	}

	/**
	 * Gets what user typed into the first text input
	 * 
	 * @return - string (that user typed in the wnd's text input)
	 */
	protected String getFirstUserInput() {
		String result = this.wndInputFirst.getText();

		// Trimming here is governed by the overridable flag and is separate from the validation,
		// which trims regardless.
		if (this.isFirstUserInputTrimmed()) {
			result = result.trim();
		}

		return result;
	}

	/**
	 * Sets the string to the first text input on the UI
	 * 
	 * @param input - user's input to display in wndInputFirst text field
	 */
	protected void setFirstUserInput(String input) {
		this.wndInputFirst.setText(input);
	}

	/**
	 * Gets what user typed into the second text input
	 * 
	 * @return - string (that user typed in the wnd's second text input)
	 */
	protected String getSecondUserInput() {
		String result = this.wndInputSecond.getText();

		// With isSecondUserInputTrimmed false, surrounding spaces are returned as typed, for
		// example " a " stays " a ".
		if (this.isSecondUserInputTrimmed()) {
			result = result.trim();
		}

		return result;
	}

	/**
	 * Sets the string to the second text input on the UI
	 * 
	 * @param input - user's input to display in wndInputSecond text field
	 */
	protected void setSecondUserInput(String input) {
		this.wndInputSecond.setText(input);
	}

	/**
	 * Method shows is control allow to keep empty first user input.
	 * Override it for custom behavior 
	 * @return false (true if it's allowed for first input)
	 */
	protected boolean isFirstUserInputEmptyAllowed() {
		// Default false means an empty first field disables OK; override to return true to make
		// the field optional.
		return false;
	}
	
	/**
	 * Method shows is control allow to keep empty second user input.
	 * Override it for custom behavior
	 * @return false (true if it's allowed for second input)
	 */
	protected boolean isSecondUserInputEmptyAllowed() {
		return false;
	}

	/**
	 * Method shows, does control trim user's input for the first input 
	 * Override it for custom behavior
	 * @return true (false if trimming is not necessary)
	 */
	protected boolean isFirstUserInputTrimmed() {
		// Default true trims the returned value; override to return false when leading or trailing
		// spaces matter.
		return true;
	}
	
	/**
	 * Method shows, does control trim user's input for the second input
	 * Override it for custom behavior
	 * @return true (false if trimming is not necessary)
	 */
	protected boolean isSecondUserInputTrimmed() {
		return true;
	}
	
}
