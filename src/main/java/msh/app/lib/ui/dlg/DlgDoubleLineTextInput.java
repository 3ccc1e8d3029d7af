/*
 * Asks for two text values, each under its own label, with an optional description banner and OK
 * and Cancel buttons. Document listeners on both fields recompute whether OK is enabled on every
 * edit. Field 1 must be non-blank after trimming, and field 2 must be too unless
 * setInput2CanHaveEmptyValue(true) was called. Callers set the labels, the initial texts and the
 * description before showing the dialog, then read the trimmed values after it closes. Exceptions
 * from the listener updates are printed and shown through DlgMshException; exceptions from close
 * are only printed.
 */
package msh.app.lib.ui.dlg;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.border.MatteBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import msh.lib.base.iface.IContext;
import msh.lib.ui.WindowPersistState;
import msh.lib.ui.dlg.DialogResult;
import msh.lib.ui.dlg.DlgBase;
import msh.lib.ui.dlg.DlgMshException;

public class DlgDoubleLineTextInput extends DlgBase {
	private static final long serialVersionUID = 8630714836751048913L;
	private JPanel wndContentPane;
	private JTextField wndTextField1;
	private JButton wndButtonOK;
	private JLabel wndLabelInput1;
	private JLabel wndLabelDescription;
	private final IContext context;
	private JTextField wndTextField2;
	
	/**
	 * All three document events go to the same validation. setText through setInput1 and setInput2
	 * fires them too, so filling the fields from code also updates OK.
	 */
	private final class TextFieldInputListener implements DocumentListener {
		@Override
		public void removeUpdate(DocumentEvent arg0) {
			try {
				updateControlsState();
			}
			catch (Exception e) {
				e.printStackTrace();
				DlgMshException.showDialog(context, e);
			}
		}
		
		@Override
		public void insertUpdate(DocumentEvent arg0) {
			try {
				updateControlsState();
			}
			catch (Exception e) {
				e.printStackTrace();
				DlgMshException.showDialog(context, e);
			}
		}
		
		@Override
		public void changedUpdate(DocumentEvent arg0) {
			try {
				updateControlsState();
			}
			catch (Exception e) {
				e.printStackTrace();
				DlgMshException.showDialog(context, e);
			}
		}		
	}

	/**
	 * False by default, so field 2 is required unless the caller relaxes the rule.
	 */
	private boolean input2CanHaveEmptyValue=false;
	public DlgDoubleLineTextInput(JFrame owner, IContext context) {
		super(owner);
		this.context = context;
		setTitle("(empty)");
		setBounds(100, 100, 371, 253);
		wndContentPane = new JPanel();
		setContentPane(wndContentPane);
		wndContentPane.setLayout(new BorderLayout(0, 0));

		wndLabelDescription = new JLabel("(empty)");
		wndLabelDescription.setForeground(Color.WHITE);
		wndLabelDescription.setBackground(Color.DARK_GRAY);
		wndLabelDescription.setBorder(new MatteBorder(0, 0, 1, 0, SystemColor.inactiveCaption));
		wndLabelDescription.setOpaque(true);
		// Hidden until setDescriptionVisible(true); setDescription alone does not show it.
		wndLabelDescription.setVisible(false);
		wndContentPane.add(wndLabelDescription, BorderLayout.NORTH);

		JPanel centerPanel = new JPanel();
		wndContentPane.add(centerPanel, BorderLayout.CENTER);
		centerPanel.setLayout(new BorderLayout(0, 0));

		JPanel buttonPanel = new JPanel();
		FlowLayout flowLayout = (FlowLayout) buttonPanel.getLayout();
		flowLayout.setAlignment(FlowLayout.RIGHT);
		centerPanel.add(buttonPanel, BorderLayout.SOUTH);

		JPanel okCancelPanel = new JPanel();
		buttonPanel.add(okCancelPanel);
		okCancelPanel.setLayout(new GridLayout(1, 0, 5, 0));

		wndButtonOK = new JButton("OK");
		wndButtonOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					close(DialogResult.OK);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		// Disabled only until the updateControlsState call at the end of the constructor, which
		// sets the real state from the empty fields.
		wndButtonOK.setEnabled(false);
		okCancelPanel.add(wndButtonOK);

		final JButton wndButtonCancel = new JButton("Cancel");
		wndButtonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					close(DialogResult.Cancel);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		okCancelPanel.add(wndButtonCancel);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBorder(null);
		centerPanel.add(scrollPane, BorderLayout.CENTER);

		JPanel inputPanel = new JPanel();
		scrollPane.setViewportView(inputPanel);
		
		wndLabelInput1 = new JLabel("(empty)");
		
		wndTextField1 = new JTextField();
		wndTextField1.getDocument().addDocumentListener(new TextFieldInputListener());
		wndLabelInput1.setLabelFor(wndTextField1);
		wndTextField1.setColumns(10);
		
		wndLabelInput2 = new JLabel("(empty)");
		
		wndTextField2 = new JTextField();
		wndTextField2.getDocument().addDocumentListener(new TextFieldInputListener());
		wndLabelInput2.setLabelFor(wndTextField2);
		wndTextField2.setColumns(10);
		
		
		// Both labels and both fields share one column and stretch to the panel width between
		// container gaps. Minimum widths of 0 or 1 let the dialog shrink without the layout
		// forcing a wider window.
		GroupLayout inputLayout = new GroupLayout(inputPanel);
		inputLayout.setHorizontalGroup(
			inputLayout.createParallelGroup(Alignment.TRAILING)
				.addGroup(inputLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(inputLayout.createParallelGroup(Alignment.TRAILING)
						.addComponent(wndTextField2, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 1, Short.MAX_VALUE)
						.addComponent(wndLabelInput1, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 1, Short.MAX_VALUE)
						.addComponent(wndTextField1, Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
						.addComponent(wndLabelInput2, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 1, Short.MAX_VALUE))
					.addContainerGap())
		);
		inputLayout.setVerticalGroup(
			inputLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(inputLayout.createSequentialGroup()
					.addContainerGap()
					.addComponent(wndLabelInput1)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(wndTextField1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addComponent(wndLabelInput2)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(wndTextField2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addContainerGap(1, Short.MAX_VALUE))
		);
		inputPanel.setLayout(inputLayout);
		
		
		// Replaces the 371x253 size from setBounds and keeps its location of 100,100.
		setSize(new Dimension(255, 230));
		// Enter activates OK only while it is enabled, so pressing Enter with invalid input does
		// nothing.
		getRootPane().setDefaultButton(wndButtonOK);
		updateControlsState();
		new WindowPersistState(context, this);
	}

	public void setDescription(String description) {
		// The description goes into HTML without escaping, so any markup in it is rendered. The
		// single padded table cell gives the banner a 5-pixel inset.
		wndLabelDescription.setText(String.format("<html><table cellpadding=5><tr><td>%s</td></tr></table></html>", description));
	}

	private void updateControlsState() {
		boolean input2Valid = true;
		if (!input2CanHaveEmptyValue) {
			// Whitespace counts as empty: "   " trims to "" and keeps OK disabled.
			input2Valid = !wndTextField2.getText().trim().isEmpty();
		}
		boolean enableButtonOK = !wndTextField1.getText().trim().isEmpty() && input2Valid;
		wndButtonOK.setEnabled(enableButtonOK);
	}

	private JLabel wndLabelInput2;
	/**
	 * The label is linked to its field through setLabelFor, so the mnemonic moves focus to the
	 * field.
	 */
	public void setInputLabel1(String label, char displayedMnemonic) {
		wndLabelInput1.setText(label);
		wndLabelInput1.setDisplayedMnemonic(displayedMnemonic);
	}
	
	public void setInputLabel2(String label, char displayedMnemonic) {
		wndLabelInput2.setText(label);
		wndLabelInput2.setDisplayedMnemonic(displayedMnemonic);
	}
	
	public void setInput1(String input) {
		wndTextField1.setText(input);
	}
	
	public void setInput2(String input) {
		wndTextField2.setText(input);
	}

	/**
	 * Returns the trimmed text, so " abc " comes back as "abc", even though setInput1 stores the
	 * text untrimmed.
	 */
	public String getInput1() {
		return wndTextField1.getText().trim();
	}
	
	public String getInput2() {
		return wndTextField2.getText().trim();
	}
	
	/**
	 * This does not recheck the OK button; the new rule applies at the next text change. Calling
	 * it before setInput2 makes the initial state match.
	 */
	public void setInput2CanHaveEmptyValue(boolean value) {
		input2CanHaveEmptyValue = value;
	}
	
	public void setDescriptionVisible(boolean input) {
		wndLabelDescription.setVisible(input);
	}
}
