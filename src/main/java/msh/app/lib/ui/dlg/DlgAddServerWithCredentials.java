/*
 * Swing dialog that collects an MTA server address, port, optional login and password, and a
 * choice between a real and a simulated connection, then turns them into a server description.
 * Every edit to a field, radio button, check box or the connection type goes through
 * updateControlsState, which recomputes which inputs are enabled and whether Connect may be
 * pressed. Callers may prefill the form with setServerDesc and, after Connect closes the dialog
 * with DialogResult.OK, read the result with getServerDesc, which hashes the password and stamps
 * the dialog's id on the returned description. The help button opens a URL from the UI environment
 * context, and only when that entry is present and non-empty.
 */
package msh.app.lib.ui.dlg;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import msh.app.lib.ServerDescTest;
import msh.lib.base.ServerDesc;
import msh.lib.base.UserCredentials;
import msh.lib.base.helpers.GuidHelper;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IServerDesc;
import msh.lib.base.iface.IUIEnvContext;
import msh.lib.base.iface.IUIMessageHandler;
import msh.lib.base.iface.IUserCredentials;
import msh.lib.ui.WebBrowserHelper;
import msh.lib.ui.WindowPersistState;
import msh.lib.ui.dlg.DialogResult;
import msh.lib.ui.dlg.DlgBase;
import msh.lib.ui.textfield.AbstractTextFieldWithValidator;
import msh.lib.ui.textfield.TextFieldWithIntValidator;

/**
 * The whole dialog is built in the constructor; its state lives in the Swing controls plus
 * defaultPort and id, with no separate model object.
 */
public class DlgAddServerWithCredentials extends DlgBase {

	private static final long serialVersionUID = -7167558704405342889L;

	/**
	 * Groups the two connection radio buttons so exactly one of anonymous or credentials is
	 * selected at a time.
	 */
	private final ButtonGroup buttonGroup = new ButtonGroup();
	/**
	 * Written into the port field at start and whenever Use default is checked; setServerDesc
	 * compares against it to decide whether to uncheck that box.
	 */
	private final int defaultPort;

	private JTextField wndTextFieldAddress;
	private JButton wndButtonOK;
	private JLabel wndLabelDescription;
	private JLabel wndLabelPort;
	private JLabel wndLabelServerName;
	private JPasswordField wndTextFieldPassword;
	private JTextField wndTextFieldLogin;

	/**
	 * Copied onto every description getServerDesc returns; it stays fixed for this dialog instance
	 * unless setServerDesc loads a ServerDescTest, whose id then replaces it.
	 */
	private String id = GuidHelper.random12();

	private TextFieldWithIntValidator wndTextFieldPort;
	private JRadioButton wndRadioButtonAnonConnection;
	private JRadioButton wndRadioButtonNotAnonConnection;
	private JCheckBox wndCheckBoxUseDefaultPort;
	private JLabel wndLabelUsername;
	private JLabel wndLabelPassword;
	private JPanel panel_11;
	private JButton wndButtonHelp;
	/**
	 * Source of the UI environment (help URL) and the message handler; it is also passed to
	 * WindowPersistState.
	 */
	private IContext context;
	private JComboBox<ConnectionTypeComboItem> wndComboBoxConnectionType;
	private JLabel wndLabelConnectionType;

	/**
	 * Create the application dialog
	 * @param ctx execution context for application
	 * @param defaultPort default value for port
	 */
	public DlgAddServerWithCredentials(JFrame owner, IContext ctx, int defaultPort) {

		// Builds the layout top to bottom: a hidden description banner in the north, the form
		// inside a scroll pane in the center, and Help on the left with Connect and Cancel on the
		// right at the bottom.
		super(owner);

		this.context = ctx;
		this.defaultPort = defaultPort;

		setMinimumSize(new Dimension(400, 300));
		setPreferredSize(new Dimension(450, 300));

		setTitle("Connect to server");
		setBounds(100, 100, 324, 232);
		getContentPane().setLayout(new BorderLayout(0, 0));
		
		wndLabelDescription = new JLabel();
		// The banner starts hidden, and setting its text below does not show it.
		wndLabelDescription.setVisible(false);
		setDlgDescription("" +
        				  "Connection type box displays types of connections. " +
        				  "Use simulate connection for testing. " +
        				  "In the Server address box, type the IP address of the instance of your MTA. " +
        				  "Remember that milter need to be installed first on the mail server." +
        				  "");
		wndLabelDescription.setOpaque(true);
		wndLabelDescription.setForeground(Color.WHITE);
		wndLabelDescription.setBackground(Color.DARK_GRAY);
		getContentPane().add(wndLabelDescription, BorderLayout.NORTH);
		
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
		// Stays hidden unless the constructor finds a non-empty help URL in the environment
		// context.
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
		wndButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// Closing with OK is the signal for callers to read getServerDesc; the button
					// is enabled only while updateControlsState finds every input valid.
					close(DialogResult.OK);
				}
				catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});
		panel_3.add(wndButtonOK);
		wndButtonOK.setMaximumSize(new Dimension(0, 0));
		// Starts disabled; the last updateControlsState call in the constructor decides its real
		// state.
		wndButtonOK.setEnabled(false);
		
		JButton button_1 = new JButton("Cancel");
		button_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					close(DialogResult.Cancel);
				}
				catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});

		panel_3.add(button_1);
		button_1.setMaximumSize(new Dimension(0, 0));
		// Enter triggers Connect, but only while Connect is enabled.
		getRootPane().setDefaultButton(wndButtonOK);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBorder(null);
		// Only vertical scrolling is allowed; the fields stretch to the viewport width instead.
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		panel.add(scrollPane, BorderLayout.CENTER);
		
		JPanel panel_2 = new JPanel();
		scrollPane.setViewportView(panel_2);
		
		JPanel panel_4 = new JPanel();
		
		JPanel panel_9 = new JPanel();
		
		wndRadioButtonAnonConnection = new JRadioButton("Anonymous connection");
		// Anonymous is the default, so login and password start disabled.
		wndRadioButtonAnonConnection.setSelected(true);
		wndRadioButtonAnonConnection.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					updateControlsState();
				}
				catch (Exception e1) {
				}
			}
		});
		wndRadioButtonAnonConnection.setMnemonic('n');
		buttonGroup.add(wndRadioButtonAnonConnection);

		wndRadioButtonNotAnonConnection = new JRadioButton("Provide credentials");
		wndRadioButtonNotAnonConnection.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					updateControlsState();
				}
				catch (Exception e1) {
				}
			}
		});
		wndRadioButtonNotAnonConnection.setMnemonic('c');
		buttonGroup.add(wndRadioButtonNotAnonConnection);
		
		wndLabelConnectionType = new JLabel("Connection type:");
		wndLabelConnectionType.setDisplayedMnemonic('o');
		
		wndComboBoxConnectionType = new JComboBox<>();
		wndComboBoxConnectionType.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent ev) {

				try {
					// Each item carries a boolean, where true means a simulated connection; a null
					// selection or a failed cast lands in the empty catch below.
					boolean testConnection = ((ConnectionTypeComboItem) wndComboBoxConnectionType.getSelectedItem()).getValue();
					if(testConnection) {
						
						Calendar cal = Calendar.getInstance();
						SimpleDateFormat sdf = new SimpleDateFormat("ss");
						// A simulated connection gets an address built from the current second,
						// e.g. at 10:15:07 the field reads test-server-07.
						wndTextFieldAddress.setText(String.format("test-server-%s", sdf.format(cal.getTime())));
						// Only the check box state changes here; its action listener runs on user
						// clicks, so the port text keeps its value while updateControlsState
						// disables the field.
						wndCheckBoxUseDefaultPort.setSelected(true);
					}
					else {
						// Switching back to a real connection clears the address, so the generated
						// test name is not kept.
						wndTextFieldAddress.setText("");
					}
					
					updateControlsState();
				}
				catch (Exception err) {
					;
				}
			}
		});

        // Form order: the connection type row, the address and port block (panel_9), the two radio
        // buttons, then the login and password block (panel_4), indented 25 pixels.
        GroupLayout gl_panel_2 = new GroupLayout(panel_2);
        gl_panel_2.setHorizontalGroup(
        	gl_panel_2.createParallelGroup(Alignment.LEADING)
        		.addGroup(Alignment.TRAILING, gl_panel_2.createSequentialGroup()
        			.addContainerGap()
        			.addGroup(gl_panel_2.createParallelGroup(Alignment.LEADING)
        				.addGroup(gl_panel_2.createSequentialGroup()
        					.addPreferredGap(ComponentPlacement.RELATED, 4, GroupLayout.PREFERRED_SIZE)
        					.addComponent(panel_9, GroupLayout.DEFAULT_SIZE, 1, Short.MAX_VALUE))
        				.addGroup(gl_panel_2.createSequentialGroup()
        					.addGap(25)
        					.addComponent(panel_4, GroupLayout.DEFAULT_SIZE, 1, Short.MAX_VALUE))
        				.addGroup(gl_panel_2.createParallelGroup(Alignment.LEADING)
        					.addComponent(wndRadioButtonAnonConnection)
        					.addComponent(wndRadioButtonNotAnonConnection))
                    .addGroup(gl_panel_2.createSequentialGroup()
                        .addPreferredGap(ComponentPlacement.RELATED, 4, GroupLayout.PREFERRED_SIZE)
                        .addComponent(wndLabelConnectionType)
                        .addGap(26)
                        .addComponent(wndComboBoxConnectionType, 0, 1, Short.MAX_VALUE)))
        			.addContainerGap())
        );
        gl_panel_2.setVerticalGroup(
        	gl_panel_2.createParallelGroup(Alignment.LEADING)
        		.addGroup(gl_panel_2.createSequentialGroup()
        			.addContainerGap()
                .addGroup(gl_panel_2.createParallelGroup(Alignment.BASELINE)
                    .addComponent(wndLabelConnectionType)
                    .addComponent(wndComboBoxConnectionType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.UNRELATED)
        			.addComponent(panel_9, GroupLayout.PREFERRED_SIZE, 52, GroupLayout.PREFERRED_SIZE)
        			.addGap(18)
        			.addComponent(wndRadioButtonAnonConnection)
        			.addGap(3)
        			.addComponent(wndRadioButtonNotAnonConnection)
        			.addPreferredGap(ComponentPlacement.UNRELATED)
        			.addComponent(panel_4, GroupLayout.PREFERRED_SIZE, 51, GroupLayout.PREFERRED_SIZE)
        			.addContainerGap(1, Short.MAX_VALUE))
        );
		
		// Two rows 5 pixels apart: address on top, port below.
		panel_9.setLayout(new GridLayout(2, 1, 0, 5));
		
		JPanel panel_7 = new JPanel();
		panel_9.add(panel_7);
		panel_7.setLayout(new BorderLayout(0, 0));
		
		wndLabelServerName = new JLabel("Server address:");
		wndLabelServerName.setPreferredSize(new Dimension(120, 16));
		panel_7.add(wndLabelServerName, BorderLayout.WEST);
		wndLabelServerName.setDisplayedMnemonic('A');
		
		wndTextFieldAddress = new JTextField();
		panel_7.add(wndTextFieldAddress, BorderLayout.CENTER);
		// Every change to the address text re-runs updateControlsState, so Connect tracks whether
		// an address is present.
		wndTextFieldAddress.getDocument().addDocumentListener(new TextFieldDocumentListener());
		wndTextFieldAddress.setEditable(true);
		wndLabelServerName.setLabelFor(wndTextFieldAddress);
		
		JPanel panel_8 = new JPanel();
		panel_9.add(panel_8);
		panel_8.setLayout(new BorderLayout(0, 0));
		
		wndLabelPort = new JLabel("Server port:");
		wndLabelPort.setPreferredSize(new Dimension(120, 16));
		panel_8.add(wndLabelPort, BorderLayout.WEST);
		wndLabelPort.setDisplayedMnemonic('s');
		
		JPanel panel_10 = new JPanel();
		panel_8.add(panel_10, BorderLayout.CENTER);
		panel_10.setLayout(new BorderLayout(0, 0));
		
		wndCheckBoxUseDefaultPort = new JCheckBox("Use default");
		wndCheckBoxUseDefaultPort.setMnemonic('e');
		wndCheckBoxUseDefaultPort.setSelected(true);
		wndCheckBoxUseDefaultPort.addActionListener(new CheckBoxDefaultPortActionListener());
		panel_10.add(wndCheckBoxUseDefaultPort, BorderLayout.WEST);
		
		// The field's validator is given the bounds 1024 and 65536; updateControlsState separately
		// accepts only 1024 through 65535 when deciding Connect.
		wndTextFieldPort = new TextFieldWithIntValidator(1024, 65536);
		wndTextFieldPort.setTooltipWhenNotValid("Provide valid TCP port, value must be between 1024 and 65536.");
		panel_10.add(wndTextFieldPort, BorderLayout.CENTER);
		wndTextFieldPort.setColumns(10);
		// Re-evaluates Connect whenever the field reports a port text change.
		wndTextFieldPort.addTextChangeListener(new AbstractTextFieldWithValidator.ITextFieldChangeEvent() {
			
			public void update() {
				updateControlsState();
			} 
		});

		wndTextFieldPort.setHorizontalAlignment(SwingConstants.CENTER);

		panel_4.setLayout(new GridLayout(2, 0, 0, 5));
		
		JPanel panel_5 = new JPanel();
		panel_4.add(panel_5);
		panel_5.setLayout(new BorderLayout(0, 0));
		
		wndLabelUsername = new JLabel("User name:");
		wndLabelUsername.setDisplayedMnemonic('u');
		wndLabelUsername.setPreferredSize(new Dimension(100, 16));
		panel_5.add(wndLabelUsername, BorderLayout.WEST);
		
		wndTextFieldLogin = new JTextField();
		wndTextFieldLogin.getDocument().addDocumentListener(new TextFieldDocumentListener());
		panel_5.add(wndTextFieldLogin, BorderLayout.CENTER);
		wndLabelUsername.setLabelFor(wndTextFieldLogin);
		wndTextFieldLogin.setColumns(10);
		
		JPanel panel_6 = new JPanel();
		panel_4.add(panel_6);
		panel_6.setLayout(new BorderLayout(0, 0));
		
		wndLabelPassword = new JLabel("Password:");
		wndLabelPassword.setDisplayedMnemonic('p');
		wndLabelPassword.setPreferredSize(new Dimension(100, 16));
		panel_6.add(wndLabelPassword, BorderLayout.WEST);
		
		wndTextFieldPassword = new JPasswordField();
		// Password edits also re-run the check, because credentials mode needs a non-blank
		// password.
		wndTextFieldPassword.getDocument().addDocumentListener(new TextFieldDocumentListener());
		panel_6.add(wndTextFieldPassword, BorderLayout.CENTER);
		wndLabelPassword.setLabelFor(wndTextFieldPassword);
		panel_2.setLayout(gl_panel_2);
		setSize(new Dimension(415, 242));
		
		// The port field starts at defaultPort, matching the Use default box, which starts
		// checked.
		wndTextFieldPort.setText(String.format("%d", defaultPort));
		
		// The help button appears only if the environment context exists and its
		// url:add-server-cred entry is non-null and non-empty.
		IUIEnvContext env = context.get(IUIEnvContext.class);
		if(env != null) {
		    String url = env.get("url:add-server-cred");
		    if(url != null ) {
		        if(!url.isEmpty()) {
		            wndButtonHelp.setVisible(true);
		        }
		    }
		}
		
		// Items are added only after every field exists, because adding the first item selects it
		// and runs the combo listener, which writes the address field; here that leaves the
		// address empty with a real connection selected.
		wndComboBoxConnectionType.addItem(new ConnectionTypeComboItem(false));
		wndComboBoxConnectionType.addItem(new ConnectionTypeComboItem(true));
		
		new WindowPersistState(ctx, this);
		
		// Sets the initial enabled states: with an empty address Connect is disabled, the port
		// field is disabled because Use default is checked, and login and password are disabled
		// because anonymous is selected.
		updateControlsState();
	}
	
	/**
	 * Server name or server address
	 * @return server name or server address
	 */
	private String getServerAddress() {
		return wndTextFieldAddress.getText().trim();
	}
	
	private void setServerAddress(String address) {
		wndTextFieldAddress.setText(address);
	}

	/**
	 * Server port
	 * @return server port
	 */
	private int getServerPort() {
		// Throws NumberFormatException for non-numeric text; callers rely on updateControlsState
		// having enabled Connect only for a numeric port.
		return Integer.parseInt(wndTextFieldPort.getText().trim());
	}

	private void setServerPort(int port) {
		wndTextFieldPort.setText(String.format("%d", port));
	}
	
	/**
	 * Enables the input fields and the OK button according to the entered values
	 */
	private void updateControlsState() {
		
		try {
			
			// Credentials are checked only when Provide credentials is selected; otherwise
			// credentialsOK stays true.
			boolean enableCredentials = wndRadioButtonNotAnonConnection.isSelected();
			
			String value = wndTextFieldPort.getText().trim();

			boolean portOK = false;
			
			if (!value.isEmpty()) {
				
				try {
					// Example: 8080 passes, while 80 and 70000 fail, and abc throws and is
					// ignored, so portOK stays false.
					int intValue = Integer.parseInt(value);
					if (intValue >= 1024 && intValue <= 65535) {
						portOK = true;
					}
				}
				catch (NumberFormatException e) {
					;
				}
			}
			
			boolean addressOK = !wndTextFieldAddress.getText().trim().isEmpty();
			
			boolean credentialsOK = true;
			
			if (enableCredentials) {
				// A login or password of only whitespace counts as empty; both need visible text.
				credentialsOK = !wndTextFieldLogin.getText().trim().isEmpty() && !new String(wndTextFieldPassword.getPassword()).trim().isEmpty();
			}
			
			wndButtonOK.setEnabled(portOK && addressOK && credentialsOK);

			wndTextFieldLogin.setEnabled(enableCredentials);
			wndTextFieldPassword.setEnabled(enableCredentials);
			
			// The port field is editable only when Use default is unchecked, but its value is
			// checked for Connect either way.
			boolean enablePortInput = !wndCheckBoxUseDefaultPort.isSelected();
			wndTextFieldPort.setEnabled(enablePortInput);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set description text for the dialog
	 * @param desc description
	 */
	public void setDlgDescription(String desc) {
		// Renders the description as HTML inside a table cell with 5 pixels of padding.
		String label = String.format("<html><table cellpadding=5><tr><td>%s</td></tr></table></html>", desc);
		wndLabelDescription.setText(label);
	}
	
	/**
	 * Set label for server name/ip field
	 * @param text text for label
	 */
	public void setDlgServerNameLabel(String text) {
		wndLabelServerName.setText(text);
	}
	
	/**
	 * Set label for server port field
	 * @param text text for the server port label
	 */
	public void setDlgServerPortLabel(String text) {
		wndLabelPort.setText(text);
	}

	private String getUsername() {
		return wndTextFieldLogin.getText().trim();
	}

	/**
	 * Returns the Base64 text of the SHA-1 digest of the typed password, not the password itself.
	 * The 20-byte digest always becomes 28 characters. The password is read as UTF-8, as the
	 * access-control list hashes it.
	 */
	private String getPassword() throws NoSuchAlgorithmException {

		String password = new String(wndTextFieldPassword.getPassword());
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		byte[] arr = md.digest(password.getBytes(StandardCharsets.UTF_8));
		return java.util.Base64.getEncoder().encodeToString(arr);
	}

	private boolean isAnonymousConnection() {
		return wndRadioButtonAnonConnection.isSelected();
	}

	/**
	 * Builds the description from the current field values, so it should be called after Connect
	 * was enabled and the port parses. Credentials are null for an anonymous connection; otherwise
	 * they hold the trimmed login and the hashed password.
	 */
	public IServerDesc getServerDesc() throws NoSuchAlgorithmException {
		
		UserCredentials credentials = null;

		if (!isAnonymousConnection()) {
			credentials = new UserCredentials(getUsername(), getPassword());
		}

		IServerDesc serverDesc;

		serverDesc = new ServerDesc(getServerAddress(), getServerPort(), credentials);

		// For a simulated connection the plain ServerDesc is dropped, and a ServerDescTest with
		// the same address, port and credentials is returned instead.
		boolean testConnection = ((ConnectionTypeComboItem) wndComboBoxConnectionType.getSelectedItem()).getValue();
		if (testConnection) {
			serverDesc = new ServerDescTest(getServerAddress(), getServerPort(), credentials);
		}

		// Both kinds get the dialog's id, so editing a loaded test server again keeps its id.
		serverDesc.setId(id);

		return serverDesc;
	}
	
	public void setServerDesc(IServerDesc desc) {

		// A null description leaves the form unchanged.
		if (desc == null) {
			return;
		}

		// selecting the connection type resets the address field, so it goes first
		boolean testConnection = desc instanceof ServerDescTest;
		wndComboBoxConnectionType.setSelectedItem(new ConnectionTypeComboItem(testConnection)); 

		setServerAddress(desc.getAddress());
		setServerPort(desc.getPort());
		
		// Any port other than defaultPort unchecks Use default, so the stored port stays visible
		// and editable; a port equal to it leaves the box as it was.
		if (desc.getPort() != defaultPort) {
			wndCheckBoxUseDefaultPort.setSelected(false);
		}
		
		IUserCredentials userCredentials = desc.getUserCredentials();

		// Both radio buttons are set explicitly; setting them in code does not fire their action
		// listeners, so the updateControlsState call at the end applies the enabled states.
		wndRadioButtonNotAnonConnection.setSelected(userCredentials != null);
		wndRadioButtonAnonConnection.setSelected(userCredentials == null);

		if (userCredentials != null) {
			
			// Only the login is restored and the password field is left as it is, so a description
			// with credentials keeps Connect disabled until a password is typed.
			wndTextFieldLogin.setText(userCredentials.getLogin());
		}

		if (desc instanceof ServerDescTest) {
			
			ServerDescTest test = (ServerDescTest)desc;
			// Only test descriptions hand their id back; for a plain ServerDesc the dialog keeps
			// its own random id.
			id = test.getId();
		}
		
		updateControlsState();
	}

	/**
	 * Shows or hides the credential controls without changing which radio button is selected, so a
	 * hidden credentials mode would still require a login and password.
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
	 * Shows or hides the connection type selector and its label; the current selection stays in
	 * effect.
	 */
	public void setDlgVisibleTestServer(boolean value) {
		
		wndComboBoxConnectionType.setVisible(value);
		wndLabelConnectionType.setVisible(value);
	}
	
	/**
	 * Combo entry wrapping a boolean, true for a simulated connection and false for a real one;
	 * toString supplies the text shown in the list.
	 */
	public class ConnectionTypeComboItem {

		private final boolean value;

		public ConnectionTypeComboItem(boolean value) {
			this.value = value;
		}

		@Override
		public String toString() {
			if (value) {
				return "Simulate connection to MTA (for testing)";
			}
			return "Connect to MTA";
		}
		
		public boolean getValue() {
			return value;
		}
		
		@Override
		public boolean equals(Object obj) {
			
			// Objects of other types fall back to Object.equals, which compares identity.
			if (!(obj instanceof ConnectionTypeComboItem)) {
				return super.equals(obj);
			}
			
			ConnectionTypeComboItem item = (ConnectionTypeComboItem)obj;
			
			// XOR is true when the values differ, so the negation is true only for a matching
			// pair: true with true and false with false match, true with false does not. This lets
			// setServerDesc select an entry using a freshly created item.
			return !(value ^ item.getValue());
		}
	}
	
	/**
	 * Checkbox listener
	 *
	 */
	private final class CheckBoxDefaultPortActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			try {
			    
			    boolean selected = wndCheckBoxUseDefaultPort.isSelected();
			    
			    // Checking the box writes defaultPort back into the field; unchecking keeps the
			    // current text and only enables the field.
			    if(selected) {
			        wndTextFieldPort.setText(String.format("%d",defaultPort));
			    }
			    
				updateControlsState();
			}
			catch (Exception e1) {
			}
		}
	}
	
	/**
	 * Text field listener
	 *
	 */
	private final class TextFieldDocumentListener implements DocumentListener {
		
		/**
		 * All three document callbacks do the same thing, so any insert, removal or attribute
		 * change re-evaluates the form.
		 */
		public void removeUpdate(DocumentEvent arg0) {
			try {
				updateControlsState();
			}
			catch (Exception e) {
			}
		}

		public void insertUpdate(DocumentEvent arg0) {
			try {
				updateControlsState();
			}
			catch (Exception e) {
			}
		}

		public void changedUpdate(DocumentEvent arg0) {
			try {
				updateControlsState();
			}
			catch (Exception e) {
			}
		}
	}

    private final class ButtonHelpAction implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            try {
                
                // Looks the URL up again on each click instead of reusing the constructor's
                // lookup, and returns quietly when it is missing or empty.
                IUIEnvContext env = context.get(IUIEnvContext.class);
                if(env == null) {
                    return;
                }
                
                String url = env.get("url:add-server-cred");
                if(url == null) {
                    return;
                }
                
                if(url.isEmpty()) {
                    return;
                }
                    
                WebBrowserHelper.browseUrl(url);
            }
            catch (Exception ex) {
                // Failures, such as a browser that cannot be opened, are shown through the
                // context's message handler when one is registered; otherwise they are dropped.
                IUIMessageHandler handler = context.get(IUIMessageHandler.class);
                if(handler != null) {
                    handler.showException(ex);
                }
            }
        }
    }
}
