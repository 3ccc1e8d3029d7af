/*
 * Collects a server address and TCP port in a DlgBase dialog that closes with DialogResult.OK or
 * Cancel. Edits to either text field, and clicks on the use-default checkbox, call
 * updateControlsState. That method enables OK only when isValid is true for both the address and
 * port fields, and it disables the port field while the checkbox is ticked. Ticking the checkbox
 * also writes the stored default port back into the port field. Callers may preset values or
 * relabel the fields, then read the result through getServerAddress and getServerPort.
 */
package msh.app.lib.ui.dlg;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ScrollPaneConstants;

import msh.lib.base.iface.IContext;
import msh.lib.ui.WindowPersistState;
import msh.lib.ui.dlg.DialogResult;
import msh.lib.ui.dlg.DlgBase;
import msh.lib.ui.textfield.AbstractTextFieldWithValidator.ITextFieldChangeEvent;
import msh.lib.ui.textfield.TextFieldWithIntValidator;
import msh.lib.ui.textfield.TextFieldWithSimpleValidator;

/**
 * The dialog is used to enter address/port of the server
 * 
 */
public class DlgAddServer extends DlgBase {

	private TextFieldWithSimpleValidator wndTextFieldAddress;
	private JLabel wndLabelDescription;
	private JLabel wndLabelPort;
	private JLabel wndLabelServerName;
	
	private final IContext ctx;
	private TextFieldWithIntValidator wndTextFieldPort;
	private JCheckBox wndCheckBoxUseDefault;
	private JButton wndButtonOK;
	/**
	 * Port written into the port field at construction and each time the use-default checkbox is
	 * ticked; only the constructor sets it.
	 */
	private int defaultPort;
	
	/**
	 * UseDefaultCheckBoxActionListener is the action listener which is called
	 * ONLY when the checkbox is pressed (between use default and custom port).
	 * Then it fills the port text field with the default port value.
	 */
	private final class UseDefaultCheckBoxActionListener implements ActionListener {
		
		/**
		 * Unticking leaves the port field's current text in place, so editing starts from whatever
		 * is shown; in both cases the enabled states are then recomputed.
		 */
		public void actionPerformed(ActionEvent e) {
			try {
				
				if (wndCheckBoxUseDefault.isSelected()) {
					
					wndTextFieldPort.setValue(defaultPort);
				}
				
				updateControlsState();
			}
			catch (Exception ex) {
				// do nothing yet
			}
		}
	}
	
	/**
	 * Create the dialog.
	 * @param ctx 
	 * 
	 * @param owner the owner to window
	 */
	public DlgAddServer(JFrame owner, IContext ctx, int defaultPort) {
		
		super(owner);
		
		this.ctx = ctx;
		this.defaultPort = defaultPort;
		
		setTitle("");
		setBounds(100, 100, 324, 232);
		getContentPane().setLayout(new BorderLayout(0, 0));
		
		{
			wndLabelDescription = new JLabel();
			// The one-cell HTML table with cellpadding=5 pads the banner text inside its dark
			// strip.
			wndLabelDescription.setText("<html><table cellpadding=5><tr><td>Enter server address and port if default was changed.</td></tr></table></html>");
			wndLabelDescription.setOpaque(true);
			wndLabelDescription.setForeground(Color.WHITE);
			wndLabelDescription.setBackground(Color.DARK_GRAY);
			getContentPane().add(wndLabelDescription, BorderLayout.NORTH);
		}
		
		JPanel centerPanel = new JPanel();
		getContentPane().add(centerPanel, BorderLayout.CENTER);
		centerPanel.setLayout(new BorderLayout(0, 0));
		
		JPanel southPanel = new JPanel();
		centerPanel.add(southPanel, BorderLayout.SOUTH);
		southPanel.setLayout(new BorderLayout(0, 0));
		
		JPanel westPanel = new JPanel();
		southPanel.add(westPanel, BorderLayout.WEST);
		
		JButton wndButtonHelp = new JButton("Help");
		wndButtonHelp.setVisible(false);
		wndButtonHelp.setMnemonic('h');
		westPanel.add(wndButtonHelp);
		
		JPanel buttonsPanel = new JPanel();
		FlowLayout flowLayout = (FlowLayout) buttonsPanel.getLayout();
		flowLayout.setAlignment(FlowLayout.RIGHT);
		southPanel.add(buttonsPanel, BorderLayout.CENTER);
		
		JPanel buttonGridPanel = new JPanel();
		buttonsPanel.add(buttonGridPanel);
		// Zero rows and two columns with a 5px horizontal gap, so OK and Cancel get equal widths
		// side by side.
		buttonGridPanel.setLayout(new GridLayout(0, 2, 5, 0));
		
		wndButtonOK = new JButton("OK");
		wndButtonOK.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				
				// Reachable only while OK is enabled, which updateControlsState allows only when
				// both fields report valid.
				close(DialogResult.OK);
			}
		});
		
		buttonGridPanel.add(wndButtonOK);
		
		JButton wndButtonCancel = new JButton("Cancel");
		wndButtonCancel.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				
				close(DialogResult.Cancel);
			}
		});
		buttonGridPanel.add(wndButtonCancel);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBorder(null);
		// Content may scroll vertically if the dialog is short, but never sideways.
		scrollPane.setHorizontalScrollBarPolicy(
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		centerPanel.add(scrollPane, BorderLayout.CENTER);
		
		JPanel addressPanel = new JPanel();
		scrollPane.setViewportView(addressPanel);
		
		wndLabelServerName = new JLabel("Server Address:");
		wndLabelServerName.setDisplayedMnemonic('A');
		
		wndTextFieldAddress = new TextFieldWithSimpleValidator();
		wndTextFieldAddress.addTextChangeListener(new ITextFieldChangeEvent() {
			
			public void update() {
				
				updateControlsState();
			}
		});
		
		wndTextFieldAddress.setEditable(true);
		wndLabelServerName.setLabelFor(wndTextFieldAddress);
		
		wndLabelPort = new JLabel("Server Port:");
		wndLabelPort.setDisplayedMnemonic('p');
		
		wndCheckBoxUseDefault = new JCheckBox("Use default");
		// Starts ticked, so the port field is disabled from the start by the updateControlsState
		// call at the end of the constructor.
		wndCheckBoxUseDefault.setSelected(true);
		wndCheckBoxUseDefault.addActionListener(new UseDefaultCheckBoxActionListener());
		wndCheckBoxUseDefault.setMnemonic('u');
		
		// Accepts integers from 1024 to 65535 only; for example, 80 makes the field invalid and
		// disables OK.
		wndTextFieldPort = new TextFieldWithIntValidator(1024, 65535);
		wndTextFieldPort.setTooltipWhenNotValid("Provide valid TCP port, value must be between 1024 and 65536.");
		wndTextFieldPort.setColumns(10);
		wndTextFieldPort.addTextChangeListener(new ITextFieldChangeEvent() {
			
			public void update() {

				updateControlsState();
			}
		});
		
		// Begins at the default port, matching the ticked checkbox.
		wndTextFieldPort.setValue(defaultPort);
		
		
		// Labels sit right-aligned in one column and inputs left-aligned in the next, with a 29px
		// right gap; only the address field stretches, from a minimum width of 1.
		GroupLayout groupLayout = new GroupLayout(addressPanel);
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(Alignment.TRAILING)
				.addGroup(Alignment.LEADING, groupLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(groupLayout.createParallelGroup(Alignment.TRAILING)
						.addComponent(wndLabelServerName)
						.addComponent(wndLabelPort))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(wndCheckBoxUseDefault)
							.addPreferredGap(ComponentPlacement.UNRELATED)
							.addComponent(wndTextFieldPort, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE))
						.addComponent(wndTextFieldAddress, GroupLayout.DEFAULT_SIZE, 1, Short.MAX_VALUE))
					.addGap(29))
		);
		// Rows are baseline-aligned, and the trailing gap can grow so the rows stay at the top
		// when the dialog is taller.
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
						.addComponent(wndTextFieldAddress, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(wndLabelServerName))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
						.addComponent(wndCheckBoxUseDefault)
						.addComponent(wndTextFieldPort, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(wndLabelPort))
					.addContainerGap(1, Short.MAX_VALUE))
		);
		addressPanel.setLayout(groupLayout);
		
		// Replaces the 324x232 size from setBounds while keeping its 100,100 location.
		this.setSize(new Dimension(405, 238));
		new WindowPersistState(ctx, this);
		
		// Sets the initial OK and port-field states once every control exists.
		updateControlsState();
	}
	
	public String getServerAddress() {
		
		// Trims surrounding whitespace, so " host " is returned as "host".
		return wndTextFieldAddress.getText().trim();
	}
	
	public void setServerAddress(String address) {
		
		wndTextFieldAddress.setText(address);
	}
	
	public int getServerPort() {
		
		return wndTextFieldPort.getValue();
	}
	
	public void setServerPort(int port) {
		
		// Leaves the use-default checkbox unchanged; ticking it later overwrites this value with
		// defaultPort.
		wndTextFieldPort.setValue(port);
	}
	
	private void updateControlsState() {
		
		try {
			
			boolean addressOK = wndTextFieldAddress.isValid();
			boolean portOK = wndTextFieldPort.isValid();
			
			boolean enablePort = !wndCheckBoxUseDefault.isSelected(); 
			
			// OK depends only on the two fields' validity, not on the checkbox state.
			wndButtonOK.setEnabled(
					addressOK &&
					portOK);
			
			wndTextFieldPort.setEnabled(enablePort);
		}
		catch (Exception ex) {
			// do nothing yet
		}
	}
	
	/**
	 * Allows to set the text on the label near server name text field
	 * @param text the text to set
	 */
	public void setDlgServerNameLabel(String text) {
		
		// Only the text changes; the label's mnemonic 'A' and its link to the address field stay.
		wndLabelServerName.setText(text);
	}
	
	public void setDlgServerPortLabel(String text) {
		
		wndLabelPort.setText(text);
	}
}
