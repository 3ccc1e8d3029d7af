/*
 * Builds a Swing dialog that collects a server address, a TCP port and an optional login and
 * password, and turns them into an IServerDesc. Every input change funnels into
 * updateControlsState: address, login and password edits, port text changes, radio clicks and the
 * default-port checkbox. That method enables Connect only when the address is non-blank, the port
 * parses into 1024..65535 and, if credentials are chosen, both login and password are non-blank.
 * Callers can prefill the dialog with setServerDesc and read the result with getServerDesc. Both
 * methods work on one shared serverDesc object, which getServerDesc updates in place.
 */
package msh.app.lib.ui.dlg;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

import msh.lib.base.UserCredentials;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IServerDesc;
import msh.lib.base.iface.IUIMessageHandler;
import msh.lib.base.iface.IUserCredentials;
import msh.lib.ui.MshIcon;
import msh.lib.ui.WebBrowserHelper;
import msh.lib.ui.WindowPersistState;
import msh.lib.ui.dlg.DialogResult;
import msh.lib.ui.dlg.DlgBase;
import msh.lib.ui.onlinehelp.OnlineHelp;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;

public class DlgAddServerWithCredentialsEx extends DlgBase {
	
	private static final long serialVersionUID = -7167558704405342889L;
	
	/**
	 * Groups the two connection-type radio buttons so that selecting one clears the other.
	 */
	private final ButtonGroup buttonGroup = new ButtonGroup();
	/**
	 * Written into the port field whenever "Use default" is checked, and compared in setServerDesc
	 * to decide whether the checkbox must be cleared.
	 */
	private final int defaultPort;
	
	private javax.swing.JTextField wndTextFieldAddress;
	private javax.swing.JButton wndButtonOK;
	private javax.swing.JLabel wndLabelPort;
	private javax.swing.JLabel wndLabelServerName;
	private javax.swing.JPasswordField wndTextFieldPassword;
	private javax.swing.JTextField wndTextFieldLogin;
	private String id = msh.lib.base.helpers.GuidHelper.random12();
	private msh.lib.ui.textfield.TextFieldWithIntValidator wndTextFieldPort;
	private javax.swing.JRadioButton wndRadioButtonAnonConnection;
	private javax.swing.JRadioButton wndRadioButtonNotAnonConnection;
	private javax.swing.JCheckBox wndCheckBoxUseDefaultPort;
	private javax.swing.JLabel wndLabelUsername;
	private javax.swing.JLabel wndLabelPassword;
	private javax.swing.JPanel panel_11;
	private javax.swing.JButton wndButtonHelp;
	private IContext context;
	/**
	 * Guards updateControlsState until every widget exists. For example, setText on the port field
	 * fires its change listener before the radio buttons and the login field are created. Without
	 * this flag the method would read fields that are still null.
	 */
	private boolean initialized = false;
	/**
	 * Starts as a fresh descriptor so getServerDesc works even if setServerDesc was never called.
	 * setServerDesc replaces it with the caller's object.
	 */
	private IServerDesc serverDesc = new msh.lib.base.ServerDesc();
	private javax.swing.JLabel lblNewLabel;
	
	public DlgAddServerWithCredentialsEx(javax.swing.JFrame owner, IContext ctx, int defaultPort) {
		super(owner);
		
		context = ctx;
		this.defaultPort = defaultPort;
		
		setMinimumSize(new Dimension(400, 300));
		setPreferredSize(new Dimension(450, 300));
		setTitle("Connect to server");
		setBounds(100, 100, 324, 232);
		getContentPane().setLayout(new BorderLayout(0, 0));
		
		JPanel panel = new JPanel();
		getContentPane().add(panel, BorderLayout.CENTER);
		panel.setLayout(new BorderLayout(0, 0));
		
		JPanel panel_1 = new JPanel();
		panel.add(panel_1, BorderLayout.SOUTH);
		panel_1.setLayout(new BorderLayout(0, 5));
		
		panel_11 = new JPanel();
		panel_1.add(panel_11, BorderLayout.WEST);
		
		wndButtonHelp = new JButton("Help");
		wndButtonHelp.addActionListener(new ButtonHelpAction());
		wndButtonHelp.setVisible(false);
		wndButtonHelp.setMnemonic('h');
		panel_11.add(wndButtonHelp);
		
		JPanel panel_12 = new JPanel();
		FlowLayout flowLayout = (FlowLayout) panel_12.getLayout();
		flowLayout.setAlignment(FlowLayout.RIGHT);
		panel_1.add(panel_12, BorderLayout.CENTER);
		
		JPanel panel_3 = new JPanel();
		panel_12.add(panel_3);
		panel_3.setLayout(new GridLayout(1, 0, 5, 5));
		
		wndButtonOK = new JButton("Connect");
		// Closes with OK. An exception from close is only printed, not shown to the user.
		wndButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					close(DialogResult.OK);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});
		panel_3.add(wndButtonOK);
		wndButtonOK.setMaximumSize(new Dimension(0, 0));
		// Starts disabled. The real state is computed by the updateControlsState call at the end
		// of the constructor.
		wndButtonOK.setEnabled(false);
		
		JButton button_1 = new JButton("Cancel");
		button_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					close(DialogResult.Cancel);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});
		panel_3.add(button_1);
		button_1.setMaximumSize(new Dimension(0, 0));
		// Pressing Enter activates Connect, but only while updateControlsState has left it
		// enabled.
		getRootPane().setDefaultButton(wndButtonOK);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBorder(null);
		// Horizontal scrolling is turned off, so the form is squeezed to the dialog width; only
		// vertical scrolling remains when the dialog is shorter than the form.
		scrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		panel.add(scrollPane, BorderLayout.CENTER);
		
		JPanel panel_2 = new JPanel();
		panel_2.setBorder(new EmptyBorder(15, 15, 15, 15));
		scrollPane.setViewportView(panel_2);
		GridBagLayout gbl_panel_2 = new GridBagLayout();
		gbl_panel_2.columnWidths = new int[] {0, 77, 0, 0};
		gbl_panel_2.rowHeights = new int[] {0, 25, 0, 0, 0, 0};
		gbl_panel_2.columnWeights = new double[]{1.0, 0.0, 1.0, Double.MIN_VALUE};
		gbl_panel_2.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		panel_2.setLayout(gbl_panel_2);
		
		JPanel panel_5 = new JPanel();
		GridBagConstraints gbc_panel_5 = new GridBagConstraints();
		gbc_panel_5.gridwidth = 3;
		gbc_panel_5.insets = new Insets(0, 0, 5, 0);
		gbc_panel_5.fill = GridBagConstraints.BOTH;
		gbc_panel_5.gridx = 0;
		gbc_panel_5.gridy = 0;
		panel_2.add(panel_5, gbc_panel_5);
		GridBagLayout gbl_panel_5 = new GridBagLayout();
		gbl_panel_5.columnWidths = new int[]{0, 0, 0, 0};
		gbl_panel_5.rowHeights = new int[]{0, 0, 0};
		gbl_panel_5.columnWeights = new double[]{0.0, 1.0, 1.0, Double.MIN_VALUE};
		gbl_panel_5.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		panel_5.setLayout(gbl_panel_5);
		
		wndLabelServerName = new javax.swing.JLabel("Server address:");
		GridBagConstraints gbc_wndLabelServerName = new GridBagConstraints();
		gbc_wndLabelServerName.insets = new Insets(0, 0, 5, 5);
		gbc_wndLabelServerName.gridx = 0;
		gbc_wndLabelServerName.gridy = 0;
		panel_5.add(wndLabelServerName, gbc_wndLabelServerName);
		wndLabelServerName.setPreferredSize(new Dimension(120, 16));
		wndLabelServerName.setDisplayedMnemonic('A');
		
		wndTextFieldAddress = new javax.swing.JTextField();
		GridBagConstraints gbc_wndTextFieldAddress = new GridBagConstraints();
		gbc_wndTextFieldAddress.fill = GridBagConstraints.HORIZONTAL;
		gbc_wndTextFieldAddress.gridwidth = 2;
		gbc_wndTextFieldAddress.insets = new Insets(0, 0, 5, 0);
		gbc_wndTextFieldAddress.gridx = 1;
		gbc_wndTextFieldAddress.gridy = 0;
		panel_5.add(wndTextFieldAddress, gbc_wndTextFieldAddress);
		wndTextFieldAddress.getDocument().addDocumentListener(new TextFieldDocumentListener());
		wndTextFieldAddress.setEditable(true);
		wndLabelServerName.setLabelFor(wndTextFieldAddress);
		
		wndLabelPort = new javax.swing.JLabel("Server port:");
		GridBagConstraints gbc_wndLabelPort = new GridBagConstraints();
		gbc_wndLabelPort.insets = new Insets(0, 0, 0, 5);
		gbc_wndLabelPort.gridx = 0;
		gbc_wndLabelPort.gridy = 1;
		panel_5.add(wndLabelPort, gbc_wndLabelPort);
		wndLabelPort.setPreferredSize(new Dimension(120, 16));
		wndLabelPort.setDisplayedMnemonic('s');
		
		wndCheckBoxUseDefaultPort = new javax.swing.JCheckBox("Use default");
		GridBagConstraints gbc_wndCheckBoxUseDefaultPort = new GridBagConstraints();
		gbc_wndCheckBoxUseDefaultPort.anchor = GridBagConstraints.WEST;
		gbc_wndCheckBoxUseDefaultPort.insets = new Insets(0, 0, 0, 5);
		gbc_wndCheckBoxUseDefaultPort.gridx = 1;
		gbc_wndCheckBoxUseDefaultPort.gridy = 1;
		panel_5.add(wndCheckBoxUseDefaultPort, gbc_wndCheckBoxUseDefaultPort);
		wndCheckBoxUseDefaultPort.setMnemonic('e');
		// Checked by default, so the port field starts disabled and holds defaultPort.
		wndCheckBoxUseDefaultPort.setSelected(true);
		
		wndTextFieldPort = new msh.lib.ui.textfield.TextFieldWithIntValidator(1024, 65536);
		GridBagConstraints gbc_wndTextFieldPort = new GridBagConstraints();
		gbc_wndTextFieldPort.fill = GridBagConstraints.HORIZONTAL;
		gbc_wndTextFieldPort.gridx = 2;
		gbc_wndTextFieldPort.gridy = 1;
		panel_5.add(wndTextFieldPort, gbc_wndTextFieldPort);
		wndTextFieldPort.setTooltipWhenNotValid("Provide valid TCP port, value must be between 1024 and 65536.");
		wndTextFieldPort.setColumns(10);
		// Port edits re-run the validation, just as the document listeners do for the other text
		// fields.
		wndTextFieldPort.addTextChangeListener(new msh.lib.ui.textfield.AbstractTextFieldWithValidator.ITextFieldChangeEvent() {
			public void update() {
				updateControlsState();
			}
		});
		wndTextFieldPort.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		// Seeds the field with defaultPort. The listener it fires does nothing yet because
		// initialized is still false.
		wndTextFieldPort.setText(String.format("%d", defaultPort));
		wndCheckBoxUseDefaultPort.addActionListener(new CheckBoxDefaultPortActionListener());
		
		wndRadioButtonAnonConnection = new javax.swing.JRadioButton("Connect without credentials");
		GridBagConstraints gbc_wndRadioButtonAnonConnection = new GridBagConstraints();
		gbc_wndRadioButtonAnonConnection.anchor = GridBagConstraints.WEST;
		gbc_wndRadioButtonAnonConnection.insets = new Insets(0, 0, 5, 5);
		gbc_wndRadioButtonAnonConnection.gridx = 0;
		gbc_wndRadioButtonAnonConnection.gridy = 2;
		panel_2.add(wndRadioButtonAnonConnection, gbc_wndRadioButtonAnonConnection);
		// Anonymous is the default choice, so the login and password fields start disabled.
		wndRadioButtonAnonConnection.setSelected(true);
		wndRadioButtonAnonConnection.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try { updateControlsState(); } catch (Exception e1) {}
			}
		});
		wndRadioButtonAnonConnection.setMnemonic('n');
		buttonGroup.add(wndRadioButtonAnonConnection);
		
		wndRadioButtonNotAnonConnection = new javax.swing.JRadioButton("Provide credentials");
		GridBagConstraints gbc_wndRadioButtonNotAnonConnection = new GridBagConstraints();
		gbc_wndRadioButtonNotAnonConnection.anchor = GridBagConstraints.WEST;
		gbc_wndRadioButtonNotAnonConnection.insets = new Insets(0, 0, 5, 5);
		gbc_wndRadioButtonNotAnonConnection.gridx = 0;
		gbc_wndRadioButtonNotAnonConnection.gridy = 3;
		panel_2.add(wndRadioButtonNotAnonConnection, gbc_wndRadioButtonNotAnonConnection);
		wndRadioButtonNotAnonConnection.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try { updateControlsState(); } catch (Exception e1) {}
			}
		});
		wndRadioButtonNotAnonConnection.setMnemonic('c');
		buttonGroup.add(wndRadioButtonNotAnonConnection);

		JPanel panel_4 = new JPanel();
		// The 25-pixel left border indents the credential fields beneath the radio buttons.
		panel_4.setBorder(new EmptyBorder(0, 25, 0, 0));
		GridBagConstraints gbc_panel_4 = new GridBagConstraints();
		gbc_panel_4.gridwidth = 3;
		gbc_panel_4.fill = GridBagConstraints.BOTH;
		gbc_panel_4.gridx = 0;
		gbc_panel_4.gridy = 4;
		panel_2.add(panel_4, gbc_panel_4);
		GridBagLayout gbl_panel_4 = new GridBagLayout();
		gbl_panel_4.columnWidths = new int[]{0, 0, 0};
		gbl_panel_4.rowHeights = new int[]{0, 0, 0, 0};
		gbl_panel_4.columnWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
		gbl_panel_4.rowWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
		panel_4.setLayout(gbl_panel_4);
	
		wndLabelUsername = new javax.swing.JLabel("User name:");
		GridBagConstraints gbc_wndLabelUsername = new GridBagConstraints();
		gbc_wndLabelUsername.insets = new Insets(0, 0, 5, 5);
		gbc_wndLabelUsername.gridx = 0;
		gbc_wndLabelUsername.gridy = 0;
		panel_4.add(wndLabelUsername, gbc_wndLabelUsername);
		wndLabelUsername.setDisplayedMnemonic('u');
		wndLabelUsername.setPreferredSize(new Dimension(100, 16));
		
		wndTextFieldLogin = new javax.swing.JTextField();
		GridBagConstraints gbc_wndTextFieldLogin = new GridBagConstraints();
		gbc_wndTextFieldLogin.fill = GridBagConstraints.HORIZONTAL;
		gbc_wndTextFieldLogin.insets = new Insets(0, 0, 5, 0);
		gbc_wndTextFieldLogin.gridx = 1;
		gbc_wndTextFieldLogin.gridy = 0;
		panel_4.add(wndTextFieldLogin, gbc_wndTextFieldLogin);
		wndTextFieldLogin.getDocument().addDocumentListener(new TextFieldDocumentListener());
		wndTextFieldLogin.setColumns(10);
		
		wndLabelPassword = new javax.swing.JLabel("Password:");
		GridBagConstraints gbc_wndLabelPassword = new GridBagConstraints();
		gbc_wndLabelPassword.insets = new Insets(0, 0, 5, 5);
		gbc_wndLabelPassword.gridx = 0;
		gbc_wndLabelPassword.gridy = 1;
		panel_4.add(wndLabelPassword, gbc_wndLabelPassword);
		wndLabelPassword.setDisplayedMnemonic('p');
		wndLabelPassword.setPreferredSize(new Dimension(100, 16));
		
		wndTextFieldPassword = new javax.swing.JPasswordField();
		GridBagConstraints gbc_wndTextFieldPassword = new GridBagConstraints();
		gbc_wndTextFieldPassword.insets = new Insets(0, 0, 5, 0);
		gbc_wndTextFieldPassword.fill = GridBagConstraints.HORIZONTAL;
		gbc_wndTextFieldPassword.gridx = 1;
		gbc_wndTextFieldPassword.gridy = 1;
		panel_4.add(wndTextFieldPassword, gbc_wndTextFieldPassword);
		
		lblNewLabel = new javax.swing.JLabel("These credentials are defined in application on Access Control page.");
		lblNewLabel.setIcon(MshIcon.INFO_CIRCLE);
		GridBagConstraints gbc_lblNewLabel = new GridBagConstraints();
		gbc_lblNewLabel.anchor = GridBagConstraints.WEST;
		gbc_lblNewLabel.gridwidth = 2;
		gbc_lblNewLabel.insets = new Insets(0, 0, 0, 5);
		gbc_lblNewLabel.gridx = 0;
		gbc_lblNewLabel.gridy = 2;
		panel_4.add(lblNewLabel, gbc_lblNewLabel);
		wndTextFieldPassword.getDocument().addDocumentListener(new TextFieldDocumentListener());
		setSize(new java.awt.Dimension(449, 309));
		
		wndButtonHelp.setVisible(true);
		new WindowPersistState(ctx, this);
		
		// The flag must be set before the final update; otherwise that call would return at once
		// and Connect, the port field and the credential fields would keep their construction-time
		// states.
		initialized = true;
		updateControlsState();
	}
	
	/**
	 * Surrounding whitespace is dropped, matching the blank check in updateControlsState.
	 */
	private String getServerAddress() { return wndTextFieldAddress.getText().trim(); }
	private void setServerAddress(String address) {
		wndTextFieldAddress.setText(address);
	}
	
	/**
	 * Parses the trimmed text. A non-numeric or empty value throws NumberFormatException out to
	 * the caller of getServerDesc.
	 */
	private int getServerPort() { return Integer.parseInt(wndTextFieldPort.getText().trim()); }
	private void setServerPort(int port) {
		wndTextFieldPort.setText(String.format("%d", port));
	}
	
	/**
	 * Recomputes every enable state from the current inputs and never reads the model. For
	 * example, address "host", port "8080" and anonymous mode enable Connect; changing the port to
	 * "80" fails the 1024 lower bound and disables it. Choosing credentials with a login but an
	 * all-space password also disables it.
	 */
	private void updateControlsState() {
		try {
			if(!initialized) return;
			
			boolean enableCredentials = wndRadioButtonNotAnonConnection.isSelected();
			
			// The port text is validated even while the field is disabled because the default is
			// in use.
			String value = wndTextFieldPort.getText().trim();
			boolean portOK = false;
			if(!value.isEmpty()) {
				try {
					int intValue = Integer.parseInt(value);
					if(intValue >= 1024 && intValue <= 65535) {
						portOK = true;
					}
				} catch(NumberFormatException e) {
				}
			}
			
			boolean addressOK = !wndTextFieldAddress.getText().trim().isEmpty();
			
			boolean credentialsOK = true;
			if(enableCredentials) {
				// Blankness is judged on trimmed text, but getPassword hashes the characters
				// untrimmed.
				credentialsOK = !wndTextFieldLogin.getText().trim().isEmpty() &&
								!new String(wndTextFieldPassword.getPassword()).trim().isEmpty();
			}
			
			wndButtonOK.setEnabled(portOK && addressOK && credentialsOK);
			wndTextFieldLogin.setEnabled(enableCredentials);
			wndTextFieldPassword.setEnabled(enableCredentials);
			// Port entry is tied only to the checkbox, not to whether the current port is valid.
			boolean enablePortInput = !wndCheckBoxUseDefaultPort.isSelected();
			wndTextFieldPort.setEnabled(enablePortInput);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Lets callers relabel the address prompt; the mnemonic and label-for link stay as set in the
	 * constructor.
	 */
	public void setDlgServerNameLabel(String text) {
		wndLabelServerName.setText(text);
	}
	
	public void setDlgServerPortLabel(String text) {
		wndLabelPort.setText(text);
	}
	
	private String getUsername() { return wndTextFieldLogin.getText().trim(); }
	// The password is passed on as the Base64 of its SHA-1 digest, never in plain text.
	private String getPassword() throws java.security.NoSuchAlgorithmException {
		// Builds a String from the char array returned by the password field.
		String password = new String(wndTextFieldPassword.getPassword());
		java.security.MessageDigest md = java.security.MessageDigest.getInstance("SHA-1");
		// The UTF-8 bytes yield a 20-byte SHA-1 digest, which Base64 encodes as 28 characters
		// ending in one '='.
		byte[] hash = md.digest(password.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		return java.util.Base64.getEncoder().encodeToString(hash);
	}
	
	private boolean isAnonymousConnection() { return wndRadioButtonAnonConnection.isSelected(); }
	
	/**
	 * In anonymous mode the credentials are set to null, which clears any credentials already on
	 * the shared descriptor. The same object passed to setServerDesc is mutated and returned, not
	 * a copy. NoSuchAlgorithmException comes only from the SHA-1 lookup in getPassword.
	 */
	public IServerDesc getServerDesc() throws java.security.NoSuchAlgorithmException {
		UserCredentials credentials = null;
		if(!isAnonymousConnection()) {
			credentials = new UserCredentials(getUsername(), getPassword());
		}
		
		serverDesc.setUserCredentials(credentials);
		serverDesc.setAddress(getServerAddress());
		serverDesc.setPort(getServerPort());
		return serverDesc;
	}
	
	/**
	 * A null descriptor is ignored and the current inputs are kept. The password field is never
	 * prefilled. A descriptor with credentials therefore leaves Connect disabled until the user
	 * types a password.
	 */
	public void setServerDesc(IServerDesc desc) {
		if(Objects.isNull(desc)) return;
		serverDesc = desc;
		setServerAddress(desc.getAddress());
		setServerPort(desc.getPort());
		// For example, with defaultPort 5000 and a stored port 6000, the box is unchecked and the
		// field becomes editable. A matching port leaves the checkbox as it was.
		if(desc.getPort() != defaultPort) {
			wndCheckBoxUseDefaultPort.setSelected(false);
		}
		IUserCredentials userCredentials = desc.getUserCredentials();
		// Both buttons are set explicitly; the button group keeps exactly one selected either way.
		wndRadioButtonNotAnonConnection.setSelected(userCredentials != null);
		wndRadioButtonAnonConnection.setSelected(userCredentials == null);
		
		if(Objects.nonNull(userCredentials)) {
			wndTextFieldLogin.setText(userCredentials.getLogin());
		}
		updateControlsState();
	}
	
	/**
	 * Shows or hides the radio buttons and the login and password fields with their labels. The
	 * radio selection is not changed, so updateControlsState still applies the credential check
	 * for whichever mode is selected.
	 */
	public void setDlgVisibleCredentials(boolean value) {
		wndRadioButtonAnonConnection.setVisible(value);
		wndRadioButtonNotAnonConnection.setVisible(value);
		wndTextFieldLogin.setVisible(value);
		wndTextFieldPassword.setVisible(value);
		wndLabelUsername.setVisible(value);
		wndLabelPassword.setVisible(value);
	}
	
	/**
	 * Pairs a boolean flag with the display text chosen in toString. It is an inner class, so
	 * creating one needs an instance of the dialog.
	 */
	public class ConnectionTypeComboItem {
		private final boolean value;
		
		public ConnectionTypeComboItem(boolean value) {
			this.value = value;
		}
		
		@Override
		public String toString() {
			if(value) {
				return "Simulate connection to MTA (for testing)";
			}
			return "Connect to MTA";
		}
		
		public boolean getValue() { return this.value; }
		
		@Override
		public boolean equals(Object obj) {
			// Objects of any other type fall back to Object.equals, which compares identity. Two
			// items compare equal exactly when their flags match.
			if(!(obj instanceof ConnectionTypeComboItem)) {
				return super.equals(obj);
			}
			
			ConnectionTypeComboItem item = (ConnectionTypeComboItem) obj;
			return value == item.getValue();
		}
	}
	
	/**
	 * Opens the connect-to-server help page in a browser. Any failure is reported through the
	 * IUIMessageHandler registered in the context; if none is registered, the failure is dropped
	 * silently.
	 */
	private final class ButtonHelpAction implements ActionListener {
		
		public void actionPerformed(ActionEvent e) {
			try {
				WebBrowserHelper.browseUrl(OnlineHelp.get(OnlineHelpUrl.CONNECT_TO_SERVER));
			} catch(Exception ex) {
				IUIMessageHandler handler = (IUIMessageHandler) context.get(IUIMessageHandler.class);
				if(handler != null) {
					handler.showException(ex);
				}
			}
		}
	}
	
	/**
	 * Checking the box resets the port text to defaultPort. Unchecking it keeps whatever text is
	 * there and only re-enables the field through updateControlsState.
	 */
	private final class CheckBoxDefaultPortActionListener implements ActionListener {
		
		public void actionPerformed(ActionEvent e) {
			try {
				if(wndCheckBoxUseDefaultPort.isSelected()) {
					wndTextFieldPort.setText(String.format("%d", defaultPort));
				}
				updateControlsState();
			} catch(Exception e2) {}
		}
	}
	
	/**
	 * Shared by the address, login and password fields; all three document events re-run the same
	 * validation.
	 */
	private final class TextFieldDocumentListener implements javax.swing.event.DocumentListener {
		
		public void removeUpdate(javax.swing.event.DocumentEvent arg0) {
			try {
				updateControlsState();
			} catch(Exception e) {}
		}
		
		public void insertUpdate(javax.swing.event.DocumentEvent arg0) {
			try {
				updateControlsState();
			} catch(Exception e) {}
		}
		
		public void changedUpdate(javax.swing.event.DocumentEvent arg0) {
			try {
				updateControlsState();
			} catch(Exception e) {}
		}
	}
}
