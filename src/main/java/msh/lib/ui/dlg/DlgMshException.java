/*
 * Builds and shows an error window for an MshException. The static showDialog overloads wrap plain
 * exceptions into an MshException, take the owner frame from the context's IUIEnvContext,
 * construct the dialog, show it and dispose it in a finally block. The constructor lays out a red
 * header, a "General" tab with an HTML summary built from the exception's cause and message, and a
 * "Details" tab with the stack-trace text, which the copy button also puts on the system
 * clipboard. If building or showing the dialog throws, showDialog falls back to printing stack
 * traces and a JOptionPane message. Errors raised in the dialog's own listeners are routed back
 * through showDialog.
 */
package msh.lib.ui.dlg;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Optional;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import msh.lib.base.exceptions.MshException;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IEnvContext;
import msh.lib.base.iface.IUIEnvContext;
import msh.lib.ui.WebBrowserHelper;
import msh.lib.ui.WebBrowserHelperException;

/**
 * Standard dialog to handle exceptions - {@link MshException}<br>
 */
public class DlgMshException extends DlgBase
{
	private static final long serialVersionUID = 1529113340679522435L;

	private JButton wndButtonClose;
	private JEditorPane wndViewer;
	private JButton wndButtonCopyToClipboard;
	private JTextArea wndTextDetails;

	/**
	 * May be null; it is used for the application name and passed on when a listener has to report
	 * a nested error.
	 */
	private final IContext context;

	private final MshException exception;

	// Persistent settings
	private Preferences thisPreferences = Preferences.userRoot().node( this.getClass().getName() );

	/**
	 * Private, so instances come only from showDialog, which also disposes them.
	 */
	private DlgMshException( JFrame owner, IContext context, MshException ex ) throws ClassNotFoundException, InstantiationException,
	IllegalAccessException, UnsupportedLookAndFeelException
	{
		super( owner );
		this.context = context;
		this.exception = ex;
		// Records the dialog size in user preferences when the window is closed.
		addWindowListener( new WindowClosingEvent() );
		setMinimumSize( new Dimension( 600, 400 ) );
		setPreferredSize( new Dimension( 450, 300 ) );
		setBounds( 100, 100, 587, 530 );
		getContentPane().setLayout( new BorderLayout( 0, 0 ) );
		JPanel panel = new JPanel();
		getContentPane().add( panel, BorderLayout.CENTER );
		JPanel panelBottom = new JPanel();
		FlowLayout fl_panelBottom = (FlowLayout)panelBottom.getLayout();
		fl_panelBottom.setAlignment( FlowLayout.RIGHT );
		wndButtonCopyToClipboard = new JButton( "Copy error details to clipboard" );
		wndButtonCopyToClipboard.addActionListener( new ButtonCopyToClipAction() );
		wndButtonCopyToClipboard.setMnemonic( 'C' );
		panelBottom.add( wndButtonCopyToClipboard );
		JPanel panel_3 = new JPanel();
		panelBottom.add( panel_3 );
		panel_3.setLayout( new GridLayout( 1, 0, 5, 0 ) );
		wndButtonClose = new JButton( "Close" );
		wndButtonClose.addActionListener( new ButtonCloseAction() );
		panel_3.add( wndButtonClose );
		wndButtonClose.setMaximumSize( new Dimension( 0, 0 ) );
		getRootPane().setDefaultButton( wndButtonClose );
		JTabbedPane panelTabs = new JTabbedPane( JTabbedPane.BOTTOM );
		panelTabs.setBorder( null );
		wndViewer = new JEditorPane( "text/html", null );
		wndViewer.setBackground( UIManager.getColor( "Panel.background" ) );
		panelTabs.addTab( "General", null, wndViewer, null );
		wndViewer.setBorder( null );
		wndViewer.addHyperlinkListener( new HyperlinkAction() );
		wndViewer.setEditable( false );
		panel.setLayout( new BorderLayout( 0, 0 ) );
		panel.add( panelBottom, BorderLayout.SOUTH );
		panel.add( panelTabs, BorderLayout.CENTER );
		JPanel panelDetails = new JPanel();
		panelTabs.addTab( "Details", null, panelDetails, null );
		panelDetails.setLayout( new BorderLayout( 0, 0 ) );
		JScrollPane scrollPane = new JScrollPane();
		panelDetails.add( scrollPane, BorderLayout.CENTER );
		wndTextDetails = new JTextArea();
		wndTextDetails.setBackground( UIManager.getColor( "Panel.background" ) );
		wndTextDetails.setEditable( false );
		scrollPane.setViewportView( wndTextDetails );
		JPanel panelTop = new JPanel();
		FlowLayout flowLayout = (FlowLayout)panelTop.getLayout();
		flowLayout.setHgap( 10 );
		flowLayout.setVgap( 10 );
		flowLayout.setAlignment( FlowLayout.LEFT );
		panelTop.setBackground( new Color( 185, 0, 40 ) );
		panel.add( panelTop, BorderLayout.NORTH );
		JLabel wndLabelSorry = new JLabel( "Application has encountered a problem, sorry for the inconvenience." );
		wndLabelSorry.setFont( new Font( "Dialog", Font.PLAIN, 16 ) );
		wndLabelSorry.setForeground( Color.WHITE );
		panelTop.add( wndLabelSorry );
		setSize( new Dimension( 547, 393 ) );
		setLocationRelativeTo( null );
		String applicationName = "";
		if ( context != null )
		{
			IEnvContext env = (IEnvContext)context.get( IEnvContext.class );
			if ( env != null )
			{
				applicationName = env.getAppName();
			}
		}
		// The title is the application name from IEnvContext when the context and env exist. An
		// empty or whitespace-only name falls back to "Error", e.g. "  " trims to "" and becomes
		// "Error".
		String title = String.format( "%s", applicationName ).trim();
		if ( title.isEmpty() )
		{
			title = "Error";
		}
		setTitle( title );
		// document
		StringBuilder body = new StringBuilder();
		body.append( "<html>" );
		body.append( "<body style='font-family:Arial;font-size:9px;'>" );
		body.append( "<table cellpadding=10 cellspacing=0 border=0 width='100%'>" );
		body.append( "<tr><td><h3>" );
		// A NullPointerException cause gets a fixed generic headline instead of its own message.
		if ( exception.getCause() instanceof NullPointerException )
		{
			body.append( "An unknown error has occurred." );
		}
		else
		{
			// Headline is the cause's message. With no cause, or a cause whose getMessage returns
			// null, map yields an empty Optional and the MshException's toString is used instead.
			body.append( escapeHtml( Optional.ofNullable( exception.getCause() ). //
			map( Throwable::getMessage ). //
			orElse( exception.toString() ) ) );
		}
		body.append( "</h3></td></tr>" );
		// The bold row appears only when the MshException carries its own message;
		// showDialog(context, e) passes a null message, so the row is then omitted.
		if ( exception.getMessage() != null )
		{
			body.append( "<tr><td style='font-weight:bold;'>" );
			// The message is escaped and inserted as HTML, so line breaks are turned into <br/> to
			// keep them visible.
			body.append( escapeHtml( exception.getMessage() ).replaceAll( "\\n", "<br/>" ) );
			body.append( "</td></tr>" );
		}
		body.append( "<tr><td>" );
		body.append( "What you can do:" );
		body.append( "<ul style='list-style-type:circle;margin:10px 0 0 25px;'>" );
		body.append( "<li style='margin-bottom:5px;'>" );
		body.append( "Try the previous action again and if it persist restart the application." );
		body.append( "</li>" );
		body.append( "<li style='margin-bottom:5px;'>" );
		body.append( "If error still persist contact technical support at <u>contact@vendor.example</u> and send the error details." );
		body.append( "</li>" );
		body.append( "</ul>" );
		body.append( "</td></tr>" );
		body.append( "<tr><td style='padding-left:25px;'>" );
		body.append( "</td></tr>" );
		body.append( "</table>" );
		body.append( "</body>" );
		body.append( "</html>" );
		wndViewer.setText( body.toString() );
		// The caret is moved to 0 so the Details tab opens scrolled to the top of the trace
		// instead of the end.
		wndTextDetails.setText( exception.getStackTraceString() );
		wndTextDetails.setCaretPosition( 0 );
	}

	public static void showDialog( IContext context, Exception e )
	{
		// A null message means the summary has no bold message row.
		showDialog( context, e, null );
	}

	public static void showDialog( IContext context, Exception e, String message )
	{
		// e becomes the cause, so the headline shows e's message and message fills the bold row.
		MshException mshException = new MshException( message, e );
		showDialog( context, mshException );
	}

	public static void showDialog( IContext context, MshException e )
	{
		// Declared outside the try so the finally block can dispose the dialog whether showDialog
		// returns or throws.
		DlgMshException dlg = null;
		IUIEnvContext env = null;
		if ( context != null )
		{
			env = (IUIEnvContext)context.get( IUIEnvContext.class );
		}
		try
		{
			// A null owner is used when there is no context or no IUIEnvContext.
			JFrame owner = null;
			if ( env != null )
			{
				owner = env.getMainFrame();
			}
			dlg = new DlgMshException( owner, context, e );
			dlg.showDialog();
		}
		catch ( Exception ex )
		{
			JFrame mainframe = null;
			String title = "";
			if ( env != null )
			{
				mainframe = env.getMainFrame();
				title = env.getAppName();
			}
			// if unable to show dialog for whatever reason print the details
			if ( e != null )
			{
				e.printStackTrace();
			}
			ex.printStackTrace();
			// Fallback text: with no MshException it is ex's message; otherwise String.valueOf
			// gives the toString of the cause if there is one, else of e itself.
			JOptionPane.showMessageDialog( mainframe, e == null ? ex.getMessage() : String.valueOf( Optional.ofNullable( e.getCause() ).orElse( e ) ),
				title, JOptionPane.ERROR_MESSAGE );
		}
		finally
		{
			if ( dlg != null )
			{
				dlg.dispose();
			}
		}
	}

	/**
	 * The ampersand is replaced first, so the entities added by the later replacements are not
	 * escaped again; "a<b & c" becomes "a&lt;b &amp; c". Quotes are left unchanged, and the text
	 * is only placed inside element content. A null text throws, so callers pass non-null strings.
	 */
	private static String escapeHtml( String text )
	{
		return text.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" );
	}

	// ///////////////////////////////////////////////////////////////////////////
	// Events and Commands
	// ///////////////////////////////////////////////////////////////////////////
	private final class HyperlinkAction implements HyperlinkListener
	{
		public void hyperlinkUpdate( HyperlinkEvent e )
		{
			try
			{
				// Only clicks (ACTIVATED) open the browser; hover ENTERED and EXITED events are
				// ignored.
				if ( HyperlinkEvent.EventType.ACTIVATED.equals( e.getEventType() ) )
				{
					WebBrowserHelper.browseUrl( e.getURL().toString() );
				}
			}
			catch ( WebBrowserHelperException ex )
			{
				// A browser failure is reported by opening a further error dialog with the same
				// context.
				DlgMshException.showDialog( context, ex );
			}
		}
	}

	private final class ButtonCloseAction implements ActionListener
	{
		public void actionPerformed( ActionEvent e )
		{
			try
			{
				// Ends the dialog with the Close result; a failure while closing is shown in a new
				// error dialog.
				DlgMshException.this.close( DialogResult.Close );
			}
			catch ( Exception e1 )
			{
				DlgMshException.showDialog( context, e1 );
			}
		}
	}

	private final class ButtonCopyToClipAction implements ActionListener
	{
		public void actionPerformed( ActionEvent e )
		{
			try
			{
				// Copies the same stack-trace text shown in the Details tab. The StringSelection
				// serves as both the contents and the clipboard owner.
				StringSelection ss = new StringSelection( exception.getStackTraceString() );
				Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
				cb.setContents( ss, ss );
			}
			catch ( HeadlessException e1 )
			{
				DlgMshException.showDialog( context, e1 );
			}
		}
	}

	private final class WindowClosingEvent extends WindowAdapter
	{
		@Override
		public void windowClosing( WindowEvent event )
		{
			try
			{
				// Size is stored as "width" and "height" in a per-user preferences node named
				// after the class. Any failure is swallowed so that storing preferences cannot
				// block the window from closing.
				thisPreferences.putInt( "width", getSize().width );
				thisPreferences.putInt( "height", getSize().height );
			}
			catch ( Exception e )
			{
				// ignored
			}
		}

		public void windowOpened( WindowEvent e )
		{
		}
	}
}
