/*
 * Shows a dialog that asks for the text of a hyperlink and its target, and turns the target into a
 * web or mailto address. Every edit in either text field runs updateControlsState through a shared
 * listener class, which keeps OK disabled until both fields hold non-blank text. OK and Cancel
 * close the dialog with the matching DialogResult. The getters read the fields at the moment they
 * are called, and getUrl picks the scheme from the Web and Email radio buttons, which a
 * ButtonGroup keeps mutually exclusive.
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

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.border.MatteBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import msh.lib.base.helpers.StringHelper;
import msh.lib.base.iface.IContext;
import msh.lib.ui.WindowPersistState;
import msh.lib.ui.dlg.DialogResult;
import msh.lib.ui.dlg.DlgBase;
import msh.lib.ui.dlg.DlgMshException;

public class DlgHtmlHyperlink extends DlgBase {

	private static final long serialVersionUID = 8630714836751048913L;

	private JPanel wndContentPane;
	
	private JTextField wndTextFieldText;
	private JButton wndButtonOK;
	private JLabel wndLabelInput1;
	private JLabel wndLabelDescription;
	
	private final IContext context;
	private JTextField wndTextFieldURL;
	private JLabel wndLabelInput2;
	private JRadioButton wndRadioEmail;
	private JRadioButton wndRadioWeb;

	/**
	 * Used for both text fields, so any insertion, removal or attribute change in either document
	 * recomputes the OK button state; failures are printed and also shown through DlgMshException
	 * instead of leaving the event handler.
	 */
	private final class TextFieldInputListener implements DocumentListener {
		@Override
		public void removeUpdate(DocumentEvent e) {
			try {
				updateControlsState();
			} catch (Exception ex) {
				ex.printStackTrace();
				DlgMshException.showDialog(context, ex);
			}
		}
		@Override
		public void insertUpdate(DocumentEvent e) {
			try {
				updateControlsState();
			} catch (Exception ex) {
				ex.printStackTrace();
				DlgMshException.showDialog(context, ex);
			}
		}
		@Override
		public void changedUpdate(DocumentEvent e) {
			try {
				updateControlsState();
			} catch (Exception ex) {
				ex.printStackTrace();
				DlgMshException.showDialog(context, ex);
			}
		}
	}
	/**
	 * Although declared below the inner class, this initializer runs before the constructor body,
	 * so the group exists when the radio buttons are added to it.
	 */
	private final ButtonGroup buttonGroup = new ButtonGroup();
	

	public DlgHtmlHyperlink(JFrame owner, IContext context) {
		super(owner);
		this.context = context;
		
		setTitle("Insert Link");
		// Only the position 100,100 survives from these bounds, because the later setSize call
		// replaces the 371 by 253 size with 318 by 315.
		setBounds(100, 100, 371, 253);
		wndContentPane = new JPanel();
		setContentPane(wndContentPane);
		wndContentPane.setLayout(new BorderLayout(0, 0));
		
		wndLabelDescription = new JLabel("<html><table cellpadding=5><tr><td>Provide text to display and url for link.</td></tr></table></html>");
		wndLabelDescription.setForeground(Color.WHITE);
		wndLabelDescription.setBackground(Color.DARK_GRAY);
		wndLabelDescription.setBorder(new MatteBorder(0, 0, 1, 0, SystemColor.inactiveCaption));
		wndLabelDescription.setOpaque(true);
		// The banner starts hidden, and setDescription changes only its text, not its visibility.
		wndLabelDescription.setVisible(false);
		wndContentPane.add(wndLabelDescription, BorderLayout.NORTH);
		
		JPanel panel = new JPanel();
		wndContentPane.add(panel, BorderLayout.CENTER);
		panel.setLayout(new BorderLayout(0, 0));

		JPanel buttonBar = new JPanel();
		FlowLayout flowLayout = (FlowLayout) buttonBar.getLayout();
		flowLayout.setAlignment(FlowLayout.RIGHT);
		panel.add(buttonBar, BorderLayout.SOUTH);

		JPanel buttonGrid = new JPanel();
		buttonBar.add(buttonGrid);
		// One row with any number of columns and 5 pixels between them, so OK and Cancel get cells
		// of equal width.
		buttonGrid.setLayout(new GridLayout(1, 0, 5, 0));
		
		wndButtonOK = new JButton("OK");
		wndButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Exceptions from closing are only printed here, whereas the field listener also
				// shows them in a dialog.
				try {
					close(DialogResult.OK);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		// Starts disabled; after this, updateControlsState alone decides the state, including its
		// call at the end of the constructor.
		wndButtonOK.setEnabled(false);
		
		buttonGrid.add(wndButtonOK);
		JButton buttonCancel = new JButton("Cancel");
		buttonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					close(DialogResult.Cancel);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		buttonGrid.add(buttonCancel);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBorder(null);
		panel.add(scrollPane, BorderLayout.CENTER);
		
		JPanel inputPanel = new JPanel();
		scrollPane.setViewportView(inputPanel);
		
		wndLabelInput1 = new JLabel("Text to display:");
		// With setLabelFor below, pressing the mnemonic moves focus to the text field; the URL
		// label does the same for its field.
		wndLabelInput1.setDisplayedMnemonic('t');
		
		wndTextFieldText = new JTextField();
		wndTextFieldText.getDocument().addDocumentListener(new TextFieldInputListener());
		wndLabelInput1.setLabelFor(wndTextFieldText);
		wndTextFieldText.setColumns(10);
		
		wndLabelInput2 = new JLabel("URL:");
		wndLabelInput2.setDisplayedMnemonic('u');
		
		wndTextFieldURL = new JTextField();
		wndTextFieldURL.getDocument().addDocumentListener(new TextFieldInputListener());
		wndLabelInput2.setLabelFor(wndTextFieldURL);
		wndTextFieldURL.setColumns(10);
		
		JLabel labelLinkTo = new JLabel("Link to:");
		
		wndRadioWeb = new JRadioButton("Web address");
		// Web is preselected, so getUrl builds an http or https address unless Email is chosen.
		wndRadioWeb.setSelected(true);
		wndRadioWeb.setMnemonic('w');
		buttonGroup.add(wndRadioWeb);
		
		wndRadioEmail = new JRadioButton("Email address");
		wndRadioEmail.setMnemonic('e');
		buttonGroup.add(wndRadioEmail);
		GroupLayout gl_inputPanel = new GroupLayout(inputPanel);
		// Labels and fields stretch up to Short.MAX_VALUE to fill the width between the container
		// gaps, while the two radio buttons sit side by side with an unrelated-size gap.
		gl_inputPanel.setHorizontalGroup(
			gl_inputPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_inputPanel.createSequentialGroup()
					.addContainerGap()
					.addGroup(gl_inputPanel.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_inputPanel.createSequentialGroup()
							.addComponent(wndRadioWeb)
							.addPreferredGap(ComponentPlacement.UNRELATED)
							.addComponent(wndRadioEmail))
						.addComponent(wndLabelInput1, GroupLayout.DEFAULT_SIZE, 1, Short.MAX_VALUE)
						.addComponent(wndTextFieldText, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
						.addComponent(labelLinkTo)
						.addComponent(wndTextFieldURL, GroupLayout.DEFAULT_SIZE, 1, Short.MAX_VALUE)
						.addComponent(wndLabelInput2, GroupLayout.DEFAULT_SIZE, 1, Short.MAX_VALUE))
					.addContainerGap())
		);
		// The closing gap has a minimum of 1 and no upper bound, so any extra height collects
		// below the URL field instead of spreading the rows apart.
		gl_inputPanel.setVerticalGroup(
			gl_inputPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_inputPanel.createSequentialGroup()
					.addContainerGap()
					.addComponent(wndLabelInput1)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(wndTextFieldText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(labelLinkTo)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(gl_inputPanel.createParallelGroup(Alignment.BASELINE)
						.addComponent(wndRadioWeb)
						.addComponent(wndRadioEmail))
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addComponent(wndLabelInput2)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(wndTextFieldURL, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addContainerGap(1, Short.MAX_VALUE))
		);
		inputPanel.setLayout(gl_inputPanel);

		setSize(new Dimension(318, 315));

		// Enter triggers OK only while it is enabled, so pressing Enter does nothing until both
		// fields are filled.
		getRootPane().setDefaultButton(wndButtonOK);
		
		updateControlsState();
		// Created last, once the contents and default size are in place; the instance is not kept
		// in a field.
		new WindowPersistState(context, this);
	}
	public void setDescription(final String description) {
		// Uses the same padded single-cell HTML table as the default text, so the banner keeps its
		// 5 pixel padding.
		wndLabelDescription.setText(String.format("<html><table cellpadding=5><tr><td>%s</td></tr></table></html>", description));
	}
	private void updateControlsState() {
		boolean enableButtonOK = false;
	
		// Whitespace-only input counts as empty: with text "Home" and URL "  ", the trimmed URL is
		// empty and OK stays disabled.
		enableButtonOK = (!wndTextFieldText.getText().trim().isEmpty()) && (!wndTextFieldURL.getText().trim().isEmpty());
		
		wndButtonOK.setEnabled(enableButtonOK);
	}	
	public String getTextToDisplay() {
		// Trimmed the same way as in updateControlsState, so the value matches what enabled OK.
		return wndTextFieldText.getText().trim();
	}
	/**
	 * Builds the address from the trimmed URL field and the selected radio button without changing
	 * the field itself.
	 */
	public String getUrl() {
		String url = wndTextFieldURL.getText().trim();
		if (wndRadioWeb.isSelected()) {
			boolean secure = url.startsWith("https://");
			// Both prefixes go through StringHelper.trimLeft before the format below prepends the
			// chosen scheme.
			url = StringHelper.trimLeft(url, "http://");
			url = StringHelper.trimLeft(url, "https://");
			url = String.format(secure ? "https://%s" : "http://%s", url);
		} else {
			// In the email branch the result always begins with "mailto:", followed by whatever
			// trimLeft returns for the trimmed field.
			url = StringHelper.trimLeft(url, "mailto:");
			url = String.format("mailto:%s", url);
		}
		return url;
	}
}
