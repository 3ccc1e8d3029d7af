/*
 * Shows a dialog that collects a login name and a password, optionally with a second password
 * field that must match, and returns the password as a Base64-encoded SHA-1 digest. setLoginLabel
 * and setPasswordLabel set the label texts and mnemonics, setLogin can prefill the login, and
 * setShowPasswordConfirmation switches the confirmation panel and its matching rule on or off.
 * Every edit in any of the three fields runs updateControlsState through a shared listener class;
 * that method reads the confirmPassword flag, enables OK and toggles the mismatch warning. OK and
 * Cancel close the dialog with the matching DialogResult, and the getters read the fields at the
 * time they are called.
 */
package msh.app.lib.ui.dlg;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import msh.lib.base.iface.IContext;
import msh.lib.ui.WindowPersistState;
import msh.lib.ui.dlg.DialogResult;
import msh.lib.ui.dlg.DlgBase;
import msh.lib.ui.dlg.DlgMshException;

public class DlgProvideCredentials extends DlgBase {

	private static final long serialVersionUID = 8630714836751048913L;

	private final IContext context;

	private JPanel wndContentPane;
	private JTextField wndTextField1;
	private JButton wndButtonOK;
	private JLabel wndLabelInput1;
	private JPasswordField wndTextField2;
	private JLabel wndLabelInput2;
	private JPanel wndPanelConfirm;
	private JLabel wndLabelConfirmPassword;
	private JPasswordField wndTextFieldPasswordConfirm;
	private JLabel wndLabelPasswordDoesNotMatch;

	/**
	 * Read by updateControlsState; setShowPasswordConfirmation sets it together with the confirm
	 * panel's visibility.
	 */
	private boolean confirmPassword = false;

	/**
	 * Attached to the login, password and confirm fields, so a change in any of them recomputes OK
	 * and the warning; failures are printed and shown through DlgMshException.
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
	

	public DlgProvideCredentials(JFrame owner, IContext context) {
		super(owner);
		this.context = context;
		
		// These texts remain until replaced: the title through the inherited setTitle, the two
		// labels through setLoginLabel and setPasswordLabel.
		setTitle("(empty)");
		// Only the position 100,100 survives, because setSize later replaces the size with 318 by
		// 315.
		setBounds(100, 100, 371, 253);
		wndContentPane = new JPanel();
		setContentPane(wndContentPane);
		wndContentPane.setLayout(new BorderLayout(0, 0));
		
		JPanel panel = new JPanel();
		wndContentPane.add(panel, BorderLayout.CENTER);
		panel.setLayout(new BorderLayout(0, 0));

		JPanel buttonBar = new JPanel();
		FlowLayout flowLayout = (FlowLayout) buttonBar.getLayout();
		flowLayout.setAlignment(FlowLayout.RIGHT);
		panel.add(buttonBar, BorderLayout.SOUTH);

		JPanel buttonGrid = new JPanel();
		buttonBar.add(buttonGrid);
		buttonGrid.setLayout(new GridLayout(1, 0, 5, 0));
		
		wndButtonOK = new JButton("OK");
		wndButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					close(DialogResult.OK);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		// Starts disabled; updateControlsState decides the state from here on, including the call
		// at the end of the constructor.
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
		
		wndLabelInput1 = new JLabel("(empty)");
		wndTextField1 = new JTextField();
		wndTextField1.getDocument().addDocumentListener(new TextFieldInputListener());
		wndLabelInput1.setLabelFor(wndTextField1);
		wndTextField1.setColumns(10);
		
		wndLabelInput2 = new JLabel("(empty)");
		
		// Unlike the login field, this is a JPasswordField, whose getPassword returns a char array
		// that the methods below copy into a String.
		wndTextField2 = new JPasswordField();
		wndTextField2.getDocument().addDocumentListener(new TextFieldInputListener());
		wndTextField2.setColumns(10);
		wndLabelInput2.setLabelFor(wndTextField2);
		
		wndPanelConfirm = new JPanel();
		// Hidden until setShowPasswordConfirmation(true); GroupLayout by default leaves no room
		// for invisible components, so its 73-pixel row collapses while hidden.
		wndPanelConfirm.setVisible(false);
		
		GroupLayout gl_inputPanel = new GroupLayout(inputPanel);
		// Every row stretches to the panel width between the container gaps.
		gl_inputPanel.setHorizontalGroup(
			gl_inputPanel.createParallelGroup(Alignment.TRAILING)
				.addGroup(Alignment.LEADING, gl_inputPanel.createSequentialGroup()
					.addContainerGap()
					.addGroup(gl_inputPanel.createParallelGroup(Alignment.LEADING)
						.addComponent(wndPanelConfirm, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 1, Short.MAX_VALUE)
						.addComponent(wndTextField2, GroupLayout.DEFAULT_SIZE, 1, Short.MAX_VALUE)
						.addComponent(wndLabelInput1, GroupLayout.DEFAULT_SIZE, 1, Short.MAX_VALUE)
						.addComponent(wndTextField1, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
						.addComponent(wndLabelInput2, GroupLayout.DEFAULT_SIZE, 1, Short.MAX_VALUE))
					.addContainerGap())
		);
		// The confirm panel's minimum and maximum both follow its preferred height of 73, fixing
		// it at 73 pixels, while the open-ended closing gap takes any extra height.
		gl_inputPanel.setVerticalGroup(
			gl_inputPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_inputPanel.createSequentialGroup()
					.addContainerGap()
					.addComponent(wndLabelInput1)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(wndTextField1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addComponent(wndLabelInput2)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(wndTextField2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addComponent(wndPanelConfirm, GroupLayout.PREFERRED_SIZE, 73, GroupLayout.PREFERRED_SIZE)
					.addContainerGap(1, Short.MAX_VALUE))
		);
		
		wndLabelConfirmPassword = new JLabel("Confirm Password");
		wndLabelConfirmPassword.setDisplayedMnemonic('c');
		
		wndTextFieldPasswordConfirm = new JPasswordField();
		wndTextFieldPasswordConfirm.getDocument().addDocumentListener(new TextFieldInputListener());
		wndLabelConfirmPassword.setLabelFor(wndTextFieldPasswordConfirm);
		
		wndLabelPasswordDoesNotMatch = new JLabel("<html><font color='red'>Password does not match.</font></html>");
		// Hidden at first; updateControlsState sets its visibility on every call, including the
		// one at the end of the constructor.
		wndLabelPasswordDoesNotMatch.setVisible(false);
		GroupLayout gl_wndPanelConfirm = new GroupLayout(wndPanelConfirm);
		gl_wndPanelConfirm.setHorizontalGroup(
			gl_wndPanelConfirm.createParallelGroup(Alignment.LEADING)
				.addComponent(wndLabelConfirmPassword, GroupLayout.DEFAULT_SIZE, 286, Short.MAX_VALUE)
				.addComponent(wndLabelPasswordDoesNotMatch, GroupLayout.DEFAULT_SIZE, 286, Short.MAX_VALUE)
				.addComponent(wndTextFieldPasswordConfirm, GroupLayout.DEFAULT_SIZE, 286, Short.MAX_VALUE)
		);
		// A fixed 4-pixel gap separates the confirm field from the warning, and the trailing gap
		// takes whatever remains of the panel's 73 pixels.
		gl_wndPanelConfirm.setVerticalGroup(
			gl_wndPanelConfirm.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_wndPanelConfirm.createSequentialGroup()
					.addComponent(wndLabelConfirmPassword)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(wndTextFieldPasswordConfirm, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addGap(4)
					.addComponent(wndLabelPasswordDoesNotMatch)
					.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		wndPanelConfirm.setLayout(gl_wndPanelConfirm);
		inputPanel.setLayout(gl_inputPanel);

		setSize(new Dimension(318, 315));
		
		// Enter triggers OK only while it is enabled.
		getRootPane().setDefaultButton(wndButtonOK);
		
		updateControlsState();
		new WindowPersistState(context, this);
	}
	private void updateControlsState() {
		boolean enableButtonOK = false;
		
		// Both passwords are trimmed for these checks only; getPassword hashes the untrimmed text,
		// so " abc" and "abc" pass the same checks but give different digests.
		String password = new String(wndTextField2.getPassword()).trim();
		String passwordC = new String(wndTextFieldPasswordConfirm.getPassword()).trim();
		String login = wndTextField1.getText().trim();
		
		// compareTo returns 0 exactly when the strings are equal, so this is an equality test.
		boolean passwordConfirmed = password.compareTo(passwordC) == 0;
		
		// With confirmation on, login "u", password "p" and an empty confirm field give
		// passwordConfirmed false, so OK stays disabled; with confirmation off, the match part is
		// ignored and OK is enabled.
		enableButtonOK = (!login.isEmpty()) && (!password.isEmpty()) && ((passwordConfirmed) || (!this.confirmPassword));
		
		wndButtonOK.setEnabled(enableButtonOK);
		
		// While confirmation is on, the warning shows when a non-empty password differs from the
		// confirm field; with confirmation off the expression is true, but the label sits inside
		// the hidden confirm panel, so nothing appears.
		wndLabelPasswordDoesNotMatch.setVisible((!passwordConfirmed && (!password.isEmpty())) || (!confirmPassword));
	}	

	public void setLoginLabel(String label, char displayedMnemonic) {
		wndLabelInput1.setText(label);
		// Since the label was linked to the login field with setLabelFor, this mnemonic moves
		// focus to that field.
		wndLabelInput1.setDisplayedMnemonic(displayedMnemonic);
	}
	public void setPasswordLabel(String label, char displayedMnemonic) {
		wndLabelInput2.setText(label);
		wndLabelInput2.setDisplayedMnemonic(displayedMnemonic);
	}
	public String getLogin() {
		// Trimmed the same way as in updateControlsState, so the value matches what enabled OK.
		return wndTextField1.getText().trim();
	}
	public void setLogin(String input) {
		// setText replaces the document contents, which fires the listener, so the OK state is
		// recomputed for the new login.
		wndTextField1.setText(input);
	}
	/**
	 * Declares NoSuchAlgorithmException because MessageDigest.getInstance does, so callers must
	 * catch it or pass it on.
	 */
	public String getPassword() throws NoSuchAlgorithmException {
		String password = new String(wndTextField2.getPassword());
		
		// Base64-encoded SHA-1 digest of the entered password
		MessageDigest md = MessageDigest.getInstance("SHA-1");
        // Encoding with UTF-8 makes the digest of non-ASCII passwords independent of the
        // platform's default charset.
        byte[] hash = md.digest(password.getBytes(StandardCharsets.UTF_8));
        
        // SHA-1 yields 20 bytes, which Base64 writes as 28 characters: seven groups of four, the
        // last covering only two bytes and ending in one "=" padding sign.
        return Base64.getEncoder().encodeToString(hash);
	}
	public void setShowPasswordConfirmation(boolean val) {
		// The flag and the panel's visibility change together, and the recalculation applies the
		// new rule at once; turning confirmation on with a non-empty password and an empty confirm
		// field disables OK.
		confirmPassword = val;
		wndPanelConfirm.setVisible(val);
		updateControlsState();
	}
}
