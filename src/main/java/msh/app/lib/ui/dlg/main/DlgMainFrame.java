/*
 * Builds the main administrator window: a split pane with a navigation tree on the left, supplied
 * by the subclass through createMainFrameTree, and a content panel container on the right, plus a
 * footer showing the app name and version and a vendor link. The constructor lays out every
 * component and then calls onInitFrame. onInitFrame registers the frame with the environment
 * context and with CommandsDispatcher, restores the saved divider position and queues a
 * CmdSelectServersTreeNode. Dispatched commands arrive in invoke and are routed to the private
 * proceed overloads. The enabled state of the save button acts as the unsaved-changes flag that
 * windowClosing checks before the window may exit.
 */
package msh.app.lib.ui.dlg.main;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import msh.app.lib.ui.commands.CmdDirty;
import msh.app.lib.ui.commands.CmdLoadLocalSettings;
import msh.app.lib.ui.commands.CmdRefresh;
import msh.app.lib.ui.commands.CmdSaveChanges;
import msh.app.lib.ui.commands.CmdSelectServersTreeNode;
import msh.lib.base.dispatcher.CommandsDispatcher;
import msh.lib.base.dispatcher.MultiMethodEx;
import msh.lib.base.dispatcher.iface.IDispatchCmd;
import msh.lib.base.dispatcher.iface.IDispatchListener;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IUIEnvContext;
import msh.lib.base.iface.IUIMessageHandler;
import msh.lib.ui.MshIcon;
import msh.lib.ui.Resource;
import msh.lib.ui.WebBrowserHelper;
import msh.lib.ui.WebBrowserHelperException;
import msh.lib.ui.WindowPersistState;
import msh.lib.ui.onlinehelp.OnlineHelp;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;
import msh.lib.ui.panel.ContentPanelContainer;

/**
 * Abstract because the navigation tree is supplied by the subclass; the frame listens to
 * dispatcher commands through invoke.
 */
public abstract class DlgMainFrame extends JFrame implements IDispatchListener {

	private static final long serialVersionUID = 7169911118599560136L;

	/**
	 * Shared service lookup: the message handler and environment are read from it, and onInitFrame
	 * also stores the WindowPersistState in it.
	 */
	protected IContext context;
	
	private JSplitPane wndSplitPanel;
	private JPanel wndPanelBottom;
	private JPanel wndPanelBottomRight;
	private JPanel wndPanelBottomLeft;
	private JLabel wndLabelAppNameWithVersion;
	private JLabel wndLinkCompanyWebsite;
	private JScrollPane wndTreeScrollPane;
	private JPanel wndTreePanelTop;
	private BaseFrameTree wndTree;
	private JScrollPane wndContentScrollPane;
	private JPanel wndContentPanelTop;
	private ContentPanelContainer wndContentPanelContainer;
	private JButton wndButtonSaveAll;
	/**
	 * Stays null until onInitFrame creates it, which is why the divider listener checks it before
	 * saving.
	 */
	private WindowPersistState windowPersistState;
	private JButton wndButtonHelp;
	private JPanel panel;
	private JLabel wndLabelContentTitle;
	
	/**
	 * Create the frame.
	 */
	public DlgMainFrame(IContext context) {
		this.context = context;
		// Closing is left to windowClosing, which switches to EXIT_ON_CLOSE only once the user has
		// not cancelled.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		setMinimumSize(new Dimension(640, 480));
		getContentPane().setLayout(new BorderLayout(0, 0));
		
		wndPanelBottom = new JPanel();
		getContentPane().add(wndPanelBottom, BorderLayout.SOUTH);
		GridBagLayout gbl_wndPanelBottom = new GridBagLayout();
		gbl_wndPanelBottom.columnWidths = new int[]{0, 0, 0};
		gbl_wndPanelBottom.rowHeights = new int[]{0, 0};
		// Columns 0 and 1 each get weight 1.0, so the left and right footer panels split any extra
		// width evenly.
		gbl_wndPanelBottom.columnWeights = new double[]{1.0, 1.0, Double.MIN_VALUE};
		gbl_wndPanelBottom.rowWeights = new double[]{1.0, Double.MIN_VALUE};
		wndPanelBottom.setLayout(gbl_wndPanelBottom);
		
		wndPanelBottomLeft = new JPanel();
		FlowLayout flowLayout = (FlowLayout) wndPanelBottomLeft.getLayout();
		flowLayout.setAlignment(FlowLayout.LEFT);
		GridBagConstraints gbc_wndPanelBottomLeft = new GridBagConstraints();
		gbc_wndPanelBottomLeft.insets = new Insets(0, 0, 0, 5);
		gbc_wndPanelBottomLeft.fill = GridBagConstraints.BOTH;
		gbc_wndPanelBottomLeft.gridx = 0;
		gbc_wndPanelBottomLeft.gridy = 0;
		wndPanelBottom.add(wndPanelBottomLeft, gbc_wndPanelBottomLeft);
		
		// Placeholder text; onInitFrame replaces it with the app name and a version formatted with
		// toString(3).
		wndLabelAppNameWithVersion = new JLabel("New label");
		wndPanelBottomLeft.add(wndLabelAppNameWithVersion);
		
		wndPanelBottomRight = new JPanel();
		FlowLayout flowLayout_1 = (FlowLayout) wndPanelBottomRight.getLayout();
		flowLayout_1.setAlignment(FlowLayout.RIGHT);
		GridBagConstraints gbc_wndPanelBottomRight = new GridBagConstraints();
		gbc_wndPanelBottomRight.fill = GridBagConstraints.BOTH;
		gbc_wndPanelBottomRight.gridx = 1;
		gbc_wndPanelBottomRight.gridy = 0;
		wndPanelBottom.add(wndPanelBottomRight, gbc_wndPanelBottomRight);
		
		wndLinkCompanyWebsite = new JLabel("<html><u>www.vendor.example</u></html>");
		wndLinkCompanyWebsite.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		wndLinkCompanyWebsite.addMouseListener(new OnCompanyLinkClicked());
		wndPanelBottomRight.add(wndLinkCompanyWebsite);
		
		wndSplitPanel = new JSplitPane();
		// Persists every divider move under the key DlgMainFrameDividerLocation, so onInitFrame
		// can restore it on the next start.
		wndSplitPanel.addPropertyChangeListener(new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent ev) {
				
				try {
					
					if(ev.getPropertyName().equalsIgnoreCase(JSplitPane.DIVIDER_LOCATION_PROPERTY)) {
						Object newValue = ev.getNewValue();
						if(newValue != null) {
							// The divider location property carries an Integer, so the cast
							// unboxes it to int.
							int value = (int) newValue;
							// The constructor's setDividerLocation(200) fires this listener before
							// windowPersistState exists, so that first event is not stored.
							if(windowPersistState != null) {
								windowPersistState.setCustomValue("DlgMainFrameDividerLocation", Integer.toString(value));
							}
						}
					}
				}
				
				catch (Exception ex) {
					// Any failure while saving the position is shown to the user instead of
					// propagating out of the Swing event.
					IUIMessageHandler handler = (IUIMessageHandler) context.get(IUIMessageHandler.class);
					handler.showException(ex);
				}
			}
		});
		getContentPane().add(wndSplitPanel, BorderLayout.CENTER);
		
		wndTreeScrollPane = new JScrollPane();
		wndSplitPanel.setLeftComponent(wndTreeScrollPane);
		
		wndTreePanelTop = new JPanel();
		// Height 35 matches the content header strip, so both column headers line up across the
		// split.
		wndTreePanelTop.setPreferredSize(new Dimension(10, 35));
		FlowLayout fl_wndTreePanelTop = (FlowLayout) wndTreePanelTop.getLayout();
		wndTreeScrollPane.setColumnHeaderView(wndTreePanelTop);
		wndTreePanelTop.setBackground(Color.DARK_GRAY);
		wndTreePanelTop.setBorder(null);
		
		wndButtonSaveAll = new JButton("Save Changes");
		wndButtonSaveAll.addActionListener(new OnButtonSaveAllAction());
		wndButtonSaveAll.setIcon(MshIcon.SAVE_ALL);
		// Starts disabled and is enabled only when a CmdDirty carrying true arrives through
		// proceed.
		wndButtonSaveAll.setEnabled(false);
		wndButtonSaveAll.setBackground(Color.PINK);
		wndTreePanelTop.add(wndButtonSaveAll);
		
		// Called from this constructor before the subclass constructor body runs, so an
		// implementation cannot rely on fields the subclass sets in its own constructor.
		wndTree = createMainFrameTree();
		wndTreeScrollPane.setViewportView(wndTree);
		
		wndContentScrollPane = new JScrollPane();
		wndSplitPanel.setRightComponent(wndContentScrollPane);
		
		wndContentPanelTop = new JPanel();
		wndContentPanelTop.setBorder(new EmptyBorder(0, 0, 0, 10));
		wndContentPanelTop.setPreferredSize(new Dimension(10, 35));
		wndContentPanelTop.setBackground(Color.DARK_GRAY);
		wndContentScrollPane.setColumnHeaderView(wndContentPanelTop);
		GridBagLayout gbl_wndContentPanelTop = new GridBagLayout();
		gbl_wndContentPanelTop.columnWidths = new int[]{0, 0, 0};
		gbl_wndContentPanelTop.rowHeights = new int[]{0, 0, 0, 0};
		gbl_wndContentPanelTop.columnWeights = new double[]{1.0, 0.0, Double.MIN_VALUE};
		// Rows 0 and 2 absorb the extra height, which keeps row 1, holding the title and the help
		// button, vertically centred.
		gbl_wndContentPanelTop.rowWeights = new double[]{1.0, 0.0, 1.0, Double.MIN_VALUE};
		wndContentPanelTop.setLayout(gbl_wndContentPanelTop);
		
		wndButtonHelp = new JButton("Help");
		wndButtonHelp.addMouseListener(new OnOnlineHelpAction());
		// Hidden here; the content container receives a reference to it through setButtonHelpRef.
		wndButtonHelp.setVisible(false);

		panel = new JPanel();
		FlowLayout flowLayout_3 = (FlowLayout) panel.getLayout();
		flowLayout_3.setAlignment(FlowLayout.LEFT);
		panel.setOpaque(false);
		GridBagConstraints gbc_panel = new GridBagConstraints();
		gbc_panel.insets = new Insets(0, 0, 5, 5);
		gbc_panel.fill = GridBagConstraints.BOTH;
		gbc_panel.gridx = 0;
		gbc_panel.gridy = 1;
		wndContentPanelTop.add(panel, gbc_panel);
		
		wndLabelContentTitle = new JLabel("");
		wndLabelContentTitle.setForeground(new Color(255, 255, 255));
		panel.add(wndLabelContentTitle);
		
		GridBagConstraints gbc_wndLinkOnlineHelp = new GridBagConstraints();
		gbc_wndLinkOnlineHelp.insets = new Insets(5, 0, 5, 0);
		gbc_wndLinkOnlineHelp.gridx = 1;
		gbc_wndLinkOnlineHelp.gridy = 1;
		wndContentPanelTop.add(wndButtonHelp, gbc_wndLinkOnlineHelp);
		wndContentPanelContainer = new ContentPanelContainer(context);
		wndContentPanelContainer.setButtonHelpRef(wndButtonHelp);
		wndContentScrollPane.setViewportView(wndContentPanelContainer);
		// Default width of the tree side, overridden in onInitFrame by the persisted value.
		wndSplitPanel.setDividerLocation(200);
		
		setIconImage(Resource.getIcon(DlgMainFrame.class.getResource("/resources/MSHSoftwareIcon.png")).getImage());
		setLocationRelativeTo(null);
		
		// on init proceed
		onInitFrame();
	}

	@Override
	public void dispose()
	{
		// After unregistering, the dispatcher no longer delivers commands to this disposed frame.
		super.dispose();
		// Unregister
		CommandsDispatcher.getInstance().unregisterHandler(this);
	}
	
	/**
	 * On init frame
	 */
	private void onInitFrame() {	
		// An IUIEnvContext must already be stored in the context, since its methods are called
		// without a null check.
		final IUIEnvContext env = (IUIEnvContext) context.get(IUIEnvContext.class);
		
		env.setMainFrame(this); // register frame reference
		addWindowListener(new WindowActions());
		wndLabelAppNameWithVersion.setText(String.format("%s %s", env.getAppName(), env.getAppVersion().toString(3)));

		// referencing to content panels
		wndTree.setContentPanelRef(wndContentPanelContainer);
		// register
		CommandsDispatcher.getInstance().registerHandler(this);

		// set initial parameters
		windowPersistState = new WindowPersistState(context, this);
		// Stored in the context so other components can read and write the same window state.
		context.put(WindowPersistState.class, windowPersistState);
		
		setTitle(env.getAppName() + " - Administrator Panel");
		// Falls back to "200" when nothing is stored; a non-numeric stored value makes
		// Integer.parseInt throw out of the constructor.
		String dividerLocation = windowPersistState.getCustomValue("DlgMainFrameDividerLocation", "200");
		wndSplitPanel.setDividerLocation(Integer.parseInt(dividerLocation));
		
 		// postpone
        SwingUtilities.invokeLater(() -> {

			// Deferred with invokeLater so the initial tree selection is dispatched after the
			// current event-thread work, such as finishing construction, has run.
			try {
				CommandsDispatcher.getInstance().sendCommand(new CmdSelectServersTreeNode());
			}
			
			catch (Exception ex) {
				IUIMessageHandler handler = (IUIMessageHandler) context.get(IUIMessageHandler.class);
				handler.showException(ex);
			}
		});
	}
	
	/**
	 * Create the frame tree
	 */
	protected abstract BaseFrameTree createMainFrameTree();
	
	/**
	 * Dispatcher callback
	 */
	@Override
	public void invoke(IDispatchCmd cmd) throws Exception {

		// Every dispatched command is handed to MultiMethodEx with the method name proceed; the
		// overloads below take CmdDirty and CmdRefresh.
		final MultiMethodEx mm = MultiMethodEx.getMultiMethod(DlgMainFrame.class, "proceed");
		mm.invoke(this, cmd);
	}
	
	private void proceed(CmdDirty cmd) throws Exception {
		// true enables the save button and marks unsaved changes for windowClosing; false disables
		// it again.
		wndButtonSaveAll.setEnabled(cmd.getValue());		
	}
	
	private void proceed(CmdRefresh cmd) throws Exception {
		
		// Runs on the event thread; if there is no content panel or reading its title fails, the
		// exception is swallowed and the title keeps its previous text.
		Runnable updateTree = new Runnable() {
	         public void run() {
	        	 try {
					wndTree.updateUI();
					wndLabelContentTitle.setText(wndContentPanelContainer.getContentPanel().getTitle());
				}
	        	 
	        	 catch (Exception e) {
					// refresh errors are ignored
				}
	        	 
	         }
	     };
	     
	     SwingUtilities.invokeLater(updateTree);
	}
	
	private final class OnOnlineHelpAction extends MouseAdapter
	{
		@Override
		public void mouseClicked(MouseEvent ev) 
		{
			try 
			{
				// Opens the help page of the currently shown panel. Only WebBrowserHelperException
				// is caught here, so any other exception escapes to the event thread.
				final OnlineHelpUrl onlineHelpUrl = wndContentPanelContainer.getCurrentPanelOnlineHelpUrl();
				final String url = OnlineHelp.get(onlineHelpUrl);
				WebBrowserHelper.browseUrl(url);
			} 
			catch (WebBrowserHelperException ex) 
			{
				// show error
				final IUIMessageHandler handler = (IUIMessageHandler) context.get(IUIMessageHandler.class);
				handler.showException(ex);
			}
		}
	}
	
	private final class OnButtonSaveAllAction implements ActionListener {
		
		@Override
		public void actionPerformed(ActionEvent ev) {
			
			try {
				// Only requests the save; unlike windowClosing, it does not disable the button
				// itself.
				CommandsDispatcher.getInstance().sendCommand(new CmdSaveChanges());
			}
			
			catch (Exception ex) {
				IUIMessageHandler handler = (IUIMessageHandler) context.get(IUIMessageHandler.class);
				handler.showException(ex);
			}
		}
	}

	private final class OnCompanyLinkClicked extends MouseAdapter {

		@Override
		public void mouseClicked(MouseEvent ev) {
			
			try {
				// Opens the vendor site through the same OnlineHelp lookup used by the help
				// button.
				WebBrowserHelper.browseUrl(OnlineHelp.get(OnlineHelpUrl.MSHSOFTWARE_COM));
			}
			
			catch (WebBrowserHelperException ex) {
				
				// show error
				IUIMessageHandler handler = (IUIMessageHandler) context.get(IUIMessageHandler.class);
				handler.showException(ex);
			}
		}
	}
	
	private final class WindowActions extends WindowAdapter {
		
		public void windowOpened(WindowEvent ev) {
			
			try {
				// load local options
				CommandsDispatcher.getInstance().sendCommand(new CmdLoadLocalSettings());
			}
			
			catch (Exception ex) {
				IUIMessageHandler handler = (IUIMessageHandler) context.get(IUIMessageHandler.class);
				handler.showException(ex);
			}
		}

		public void windowClosing(WindowEvent ev) {
			
			try {
				final IUIMessageHandler handler = (IUIMessageHandler) context.get(IUIMessageHandler.class);
				
				// With nothing unsaved, no question is asked and the window exits directly.
				if(wndButtonSaveAll.isEnabled()) {
					// YES saves and then closes, NO closes without saving, and any other answer
					// such as CANCEL or dismissing the dialog returns, leaving the window open
					// because of DO_NOTHING_ON_CLOSE.
					int option = handler.showConfirmBox("Do you want to save all changes?", JOptionPane.YES_NO_CANCEL_OPTION);
					
					// save
					if(option == JOptionPane.YES_OPTION) {
						CommandsDispatcher.getInstance().sendCommand(new CmdSaveChanges());
						wndButtonSaveAll.setEnabled(false);
					}
					
					// cancel or dialog closed
					else if(option != JOptionPane.NO_OPTION) return;
				}
	
				JFrame frame = (JFrame) ev.getSource();
				// JFrame applies the default close operation after its window listeners run, so
				// this switch makes the current close event exit the application.
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			}
			
			catch (Exception ex) {
				// If saving throws, the close operation is never switched and the window stays
				// open with the error shown.
				IUIMessageHandler handler = (IUIMessageHandler) context.get(IUIMessageHandler.class);
				handler.showException(ex);
			}
		}
	}
}
