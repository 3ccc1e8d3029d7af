/*
 * Collects a login and password in a dialog. Callers construct it, may set the labels, description
 * text and help URL, and read getLogin and getPassword once it closes with the OK or Cancel
 * result. A document listener on the login field re-runs updateControlsState on each edit, so OK
 * stays disabled while the login is blank. The Help button stays hidden until setHelpUrl gets a
 * non-null URL. At the end of construction a WindowPersistState is created for this dialog with
 * the given context.
 */
package msh.lib.ui.dlg;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import msh.lib.base.iface.IContext;
import msh.lib.ui.WebBrowserHelper;
import msh.lib.ui.WebBrowserHelperException;
import msh.lib.ui.WindowPersistState;

public class DlgProvideCredentials extends DlgBase
{
	private static final long serialVersionUID = -1702103914524236319L;
	private JTextField wndTextFieldLogin;
	private JPasswordField wndPassFieldPassword;
	private JButton wndButtonOK;
	private JLabel wndLabelLogin;
	private JLabel wndLabelPassword;
	private JLabel wndLabelDescription;
	private JButton wndButtonHelp;

	public DlgProvideCredentials( JFrame owner, IContext context )
	{
		super( owner );
		setTitle( "Authentication" );
		getContentPane().setLayout( new BorderLayout( 0, 0 ) );
		JPanel panelTop = new JPanel();
		panelTop.setBackground( Color.DARK_GRAY );
		FlowLayout flowLayout_1 = (FlowLayout)panelTop.getLayout();
		flowLayout_1.setAlignment( FlowLayout.LEFT );
		getContentPane().add( panelTop, BorderLayout.NORTH );
		// Starts as a single dot until setDescription replaces the text.
		wndLabelDescription = new JLabel( "." );
		wndLabelDescription.setForeground( Color.WHITE );
		panelTop.add( wndLabelDescription );
		JPanel panel_1 = new JPanel();
		getContentPane().add( panel_1, BorderLayout.CENTER );
		panel_1.setLayout( new BorderLayout( 0, 0 ) );
		JPanel panelBottom = new JPanel();
		panel_1.add( panelBottom, BorderLayout.SOUTH );
		panelBottom.setLayout( new BorderLayout( 0, 0 ) );
		JPanel panelBLeft = new JPanel();
		panelBottom.add( panelBLeft, BorderLayout.WEST );
		wndButtonHelp = new JButton( "Help" );
		// Hidden until setHelpUrl is called with a non-null URL.
		wndButtonHelp.setVisible( false );
		wndButtonHelp.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				try
				{
					// helpUrl is read at click time, so a setHelpUrl call made after construction
					// still takes effect.
					WebBrowserHelper.browseUrl( helpUrl );
				}
				catch ( WebBrowserHelperException ex )
				{
					DlgMshException.showDialog( context, ex );
				}
				catch ( Exception ex )
				{
					// Any other failure, including runtime exceptions, is reported the same way.
					DlgMshException.showDialog( context, ex );
				}
			}
		} );
		wndButtonHelp.setMnemonic( 'h' );
		panelBLeft.add( wndButtonHelp );
		JPanel panelBCenter = new JPanel();
		FlowLayout flowLayout = (FlowLayout)panelBCenter.getLayout();
		flowLayout.setAlignment( FlowLayout.RIGHT );
		panelBottom.add( panelBCenter, BorderLayout.CENTER );
		JPanel panel = new JPanel();
		panelBCenter.add( panel );
		panel.setLayout( new GridLayout( 1, 0, 5, 0 ) );
		wndButtonOK = new JButton( "OK" );
		wndButtonOK.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				// Callers check the dialog result before they trust the entered credentials.
				close( DialogResult.OK );
			}
		} );
		panel.add( wndButtonOK );
		JButton wndButtonCancel = new JButton( "Cancel" );
		wndButtonCancel.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				close( DialogResult.Cancel );
			}
		} );
		panel.add( wndButtonCancel );
		JPanel panelCenter = new JPanel();
		panel_1.add( panelCenter, BorderLayout.CENTER );
		wndLabelLogin = new JLabel( "Login:" );
		wndLabelLogin.setDisplayedMnemonic( 'l' );
		wndTextFieldLogin = new JTextField();
		// Insert, remove and attribute changes all re-evaluate the OK button, so it follows the
		// field content on every edit.
		wndTextFieldLogin.getDocument().addDocumentListener( new DocumentListener()
		{
			public void removeUpdate( DocumentEvent event )
			{
				updateControlsState();
			}

			public void insertUpdate( DocumentEvent event )
			{
				updateControlsState();
			}

			public void changedUpdate( DocumentEvent event )
			{
				updateControlsState();
			}
		} );
		wndTextFieldLogin.setColumns( 10 );
		wndLabelPassword = new JLabel( "Password:" );
		wndLabelPassword.setDisplayedMnemonic( 'p' );
		wndPassFieldPassword = new JPasswordField();
		// Two columns: labels (login fixed at 93) and fields that start at 217 and stretch with
		// the dialog.
		GroupLayout gl_panelCenter = new GroupLayout( panelCenter );
		gl_panelCenter.setHorizontalGroup( gl_panelCenter.createParallelGroup( Alignment.LEADING ).addGroup(
				gl_panelCenter
						.createSequentialGroup()
						.addContainerGap()
						.addGroup(
								gl_panelCenter
										.createParallelGroup( Alignment.LEADING, false )
										.addComponent( wndLabelPassword, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE ).addComponent( wndLabelLogin, GroupLayout.PREFERRED_SIZE, 93,
												GroupLayout.PREFERRED_SIZE ) ).addPreferredGap( ComponentPlacement.UNRELATED )
						.addGroup(
								gl_panelCenter.createParallelGroup( Alignment.LEADING ).addComponent( wndPassFieldPassword,
										GroupLayout.DEFAULT_SIZE, 217, Short.MAX_VALUE )
										.addComponent( wndTextFieldLogin, GroupLayout.DEFAULT_SIZE, 217, Short.MAX_VALUE ) )
						.addContainerGap() ) );
		gl_panelCenter.setVerticalGroup( gl_panelCenter.createParallelGroup( Alignment.LEADING ).addGroup(
				gl_panelCenter
						.createSequentialGroup()
						.addContainerGap()
						.addGroup(
								gl_panelCenter.createParallelGroup( Alignment.BASELINE ).addComponent( wndLabelLogin )
										.addComponent( wndTextFieldLogin, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE ) ).addPreferredGap( ComponentPlacement.UNRELATED )
						.addGroup(
								gl_panelCenter.createParallelGroup( Alignment.BASELINE ).addComponent( wndLabelPassword )
										.addComponent( wndPassFieldPassword, GroupLayout.PREFERRED_SIZE, 21,
												GroupLayout.PREFERRED_SIZE ) ).addContainerGap( 71, Short.MAX_VALUE ) ) );
		panelCenter.setLayout( gl_panelCenter );
		// The login field is empty at this point, so OK starts disabled.
		updateControlsState();
		// Persistent settings
		new WindowPersistState( context, this );
	}

	/**
	 * The field initializer runs before the constructor body even though it is written after it,
	 * so helpUrl is null until setHelpUrl.
	 */
	private String helpUrl = null;

	public String getLogin()
	{
		// Trimmed like the enablement check, so " bob " returns "bob".
		return wndTextFieldLogin.getText().trim();
	}

	public String getPassword()
	{
		// Builds a String from the password field's char array.
		return new String( wndPassFieldPassword.getPassword() );
	}

	public void setLogin( String text )
	{
		// setText fires the document listener, so a non-blank preset login enables OK.
		wndTextFieldLogin.setText( text );
	}

	// OK is enabled only when a login has been entered
	private void updateControlsState()
	{
		// A whitespace-only login counts as empty: "   " trims to "" and OK is disabled.
		boolean enableButtonOK = !wndTextFieldLogin.getText().trim().isEmpty();
		wndButtonOK.setEnabled( enableButtonOK );
	}

	public void setLoginLabel( String label, char mnemonic )
	{
		wndLabelLogin.setText( label );
		wndLabelLogin.setDisplayedMnemonic( mnemonic );
	}

	public void setPasswordLabel( String label, char mnemonic )
	{
		wndLabelPassword.setText( label );
		wndLabelPassword.setDisplayedMnemonic( mnemonic );
	}

	public void setDescription( String txt )
	{
		wndLabelDescription.setText( txt );
	}

	/**
	 * Help URL opened by the Help button; the button is shown only when a URL is set.
	 */
	public void setHelpUrl( String url )
	{
		helpUrl = url;
		// Only null hides the button; any non-null URL, even an empty one, shows it.
		wndButtonHelp.setVisible( url != null );
	}
}
