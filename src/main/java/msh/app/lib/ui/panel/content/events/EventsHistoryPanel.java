/*
 * Swing panel that lists message events fetched for the given servers in a table, shows the
 * selected event's log and optional bodies in a tabbed detail pane, and offers a wildcard quick
 * search. The constructor registers the panel with DataDispatcher, and the dispatcher hands
 * results back through the three receive overloads; dispose must run to unregister it. Refresh,
 * search and clear each send a request and switch the panel to RECEIVING_DATA, which
 * setContentPanelInfo turns into a CmdLoading(true) command until a response sets another state.
 * Selecting a row sends a MessageEventRequest whose answer fills the Details tab and adds the body
 * tabs. The split-pane orientation and divider position are kept in per-user Preferences.
 */
package msh.app.lib.ui.panel.content.events;

import static javax.swing.GroupLayout.DEFAULT_SIZE;
import static javax.swing.GroupLayout.PREFERRED_SIZE;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Optional;
import java.util.prefs.Preferences;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import msh.app.lib.ui.commands.CmdLoading;
import msh.app.lib.ui.panel.content.events.iface.ITransformMessageLog;
import msh.app.lib.ui.panel.content.events.message.MessageEventEntry;
import msh.lib.base.dispatcher.CommandsDispatcher;
import msh.lib.base.exceptions.MshException;
import msh.lib.base.helpers.StringHelper;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IServerDesc;
import msh.lib.ui.ContentPanelInfo;
import msh.lib.ui.ContentPanelState;
import msh.lib.ui.MshIcon;
import msh.lib.ui.dlg.DlgMshException;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;
import msh.lib.ui.panel.AbstractContentPanel;
import msh.lib.ui.panel.datareq.DataDispatcher;

public class EventsHistoryPanel extends AbstractContentPanel
{
	/**
	 * These strings are both the combo box items and the value stored under "message.split.view",
	 * so renaming one stops loadPref from matching previously saved preferences.
	 */
	private static final String VERTICAL = "Vertical";
	private static final String HORIZONTAL = "Horizontal";
	private final static long serialVersionUID = -1254664891389909887L;

	/**
	 * Passed unchanged into every request this panel sends, so all searches and refreshes cover
	 * the same servers.
	 */
	private final List<IServerDesc> serverDescList;
	private final IContext context;
	private MessageEventsTableModel messageEventsTableModel;
	/**
	 * Per-user node named after this class's fully qualified name; it stores only the view choice
	 * and the divider location.
	 */
	private Preferences pref = Preferences.userRoot().node(this.getClass().getName());

	/**
	 * Turns the raw log into the text shown in wndTextPaneMessage and supplies the content type
	 * the pane must switch to first.
	 */
	private ITransformMessageLog transformer = new TransformTextMessageLogToHtml();

	private JTextField wndTextFieldQuickSearch;
	private JTable messageEventsTable;
	private JTextPane wndTextPaneMessage;
	@SuppressWarnings("unused")
	private JTextArea wndTextAreaSettingsEvents;
	private JLabel wndLabelEventsCount;
	private JComboBox<String> wndComboBoxView;
	private JSplitPane wndSplitPaneMessages;
	private JTabbedPane wndTabbedPane;
	private JButton wndButtonMessageLogsCopyToClip;
	/**
	 * Untransformed log of the last detail response; the Details copy button copies this instead
	 * of the rendered pane text.
	 */
	private String rawMessageLog;
	private JPanel wndPanelMessageBodyBefore;
	private JPanel wndPanelMessageBodyAfter;
	private JTextArea wndTextAreaMessageBodyBefore;
	private JTextArea wndTextAreaMessageBodyAfter;
	/**
	 * Always holds the Details tab first, followed by "Body before" and "Body after" only when the
	 * last detail response carried them.
	 */
	private JTabbedPane wndPaneMessage;
	private JPanel wndPanelMessageDetails;

	public EventsHistoryPanel(IContext context, List<IServerDesc> serverDescList)
	{
		this.context = context;
		this.serverDescList = serverDescList;

		setBackground(Color.WHITE);

		JLabel spacerLabel = new JLabel("");

		wndTabbedPane = new JTabbedPane(JTabbedPane.TOP);

		JButton wndButtonRefresh = new JButton("Refresh");
		wndButtonRefresh.setMnemonic('r');

		wndButtonRefresh.addActionListener(new ButtonRefreshAction());
		GroupLayout groupLayout = new GroupLayout(this);
		// The spacer spans the full width, the refresh button is pushed right by a stretchable gap
		// of at least 359, and the tabbed pane fills the rest.
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addComponent(spacerLabel, PREFERRED_SIZE, 0, Short.MAX_VALUE)
				.addGroup(groupLayout.createSequentialGroup()
					.addContainerGap(359, Short.MAX_VALUE)
					.addComponent(wndButtonRefresh)
					.addContainerGap())
				.addGroup(Alignment.TRAILING, groupLayout.createSequentialGroup()
					.addContainerGap()
					.addComponent(wndTabbedPane, DEFAULT_SIZE, 438, Short.MAX_VALUE))
		);
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addComponent(spacerLabel)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(wndButtonRefresh)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(wndTabbedPane, DEFAULT_SIZE, 361, Short.MAX_VALUE))
		);

		JPanel wndPanelMessages = new JPanel();
		wndTabbedPane.addTab("Messages", null, wndPanelMessages, null);

		wndSplitPaneMessages = new JSplitPane();
		// JSplitPane fires a "dividerLocation" property change whenever the divider moves, so
		// every drag or programmatic move is persisted; exceptions here are swallowed, so a failed
		// save produces no dialog.
		wndSplitPaneMessages.addPropertyChangeListener(new PropertyChangeListener()
		{
			@Override
			public void propertyChange(PropertyChangeEvent event)
			{
				try
				{
					if (!StringHelper.equalsIgnoreCase(event.getPropertyName(), "dividerLocation"))
						return;
					savePref();
				}
				catch (Exception e)
				{
				}
			}
		});

		// Matches HORIZONTAL, the first combo item, which is the selection until loadPref applies
		// the saved view.
		wndSplitPaneMessages.setOrientation(JSplitPane.VERTICAL_SPLIT);

		JPanel messagesToolbarPanel = new JPanel();

		GroupLayout gl_wndPanelMessages = new GroupLayout(wndPanelMessages);
		gl_wndPanelMessages.setHorizontalGroup(
			gl_wndPanelMessages.createParallelGroup(Alignment.TRAILING)
				.addGroup(gl_wndPanelMessages.createSequentialGroup()
					.addContainerGap()
					.addGroup(gl_wndPanelMessages.createParallelGroup(Alignment.TRAILING)
						.addComponent(wndSplitPaneMessages, Alignment.LEADING, DEFAULT_SIZE, 385, Short.MAX_VALUE)
						.addComponent(messagesToolbarPanel, Alignment.LEADING, DEFAULT_SIZE, 435, Short.MAX_VALUE))
					.addContainerGap())
		);
		gl_wndPanelMessages.setVerticalGroup(
			gl_wndPanelMessages.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_wndPanelMessages.createSequentialGroup()
					.addContainerGap()
					.addComponent(messagesToolbarPanel, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addComponent(wndSplitPaneMessages, DEFAULT_SIZE, 204, Short.MAX_VALUE)
					.addContainerGap())
		);

		// The view selector sits in the centre area and the search controls are pinned to the east
		// edge.
		messagesToolbarPanel.setLayout(new BorderLayout(0, 0));

		JPanel quickSearchPanel = new JPanel();
		FlowLayout fl_quickSearchPanel = (FlowLayout) quickSearchPanel.getLayout();
		fl_quickSearchPanel.setAlignment(FlowLayout.RIGHT);
		messagesToolbarPanel.add(quickSearchPanel, BorderLayout.EAST);

		wndTextFieldQuickSearch = new JTextField();
		wndTextFieldQuickSearch.addKeyListener(new TextFieldKeyAction());
		JLabel searchLabel = new JLabel("MSH-ID / QueueID:");
		quickSearchPanel.add(searchLabel);
		wndTextFieldQuickSearch.setPreferredSize(new Dimension(200, 22));
		quickSearchPanel.add(wndTextFieldQuickSearch);

		JButton wndButtonClear = new JButton("");
		wndButtonClear.addActionListener(new ButtonClearAction());
		wndButtonClear.setToolTipText("Clear text");
		wndButtonClear.setMargin(new Insets(2, 0, 2, 0));
		wndButtonClear.setIcon(MshIcon.CLEAR_FILTERING);
		quickSearchPanel.add(wndButtonClear);

		JButton wndButtonSearch = new JButton("Search");
		wndButtonSearch.addActionListener(new ButtonSearchAction());

		quickSearchPanel.add(wndButtonSearch);

		JPanel viewPanel = new JPanel();
		FlowLayout fl_viewPanel = (FlowLayout) viewPanel.getLayout();
		fl_viewPanel.setAlignment(FlowLayout.LEFT);
		messagesToolbarPanel.add(viewPanel, BorderLayout.CENTER);
		JLabel viewLabel = new JLabel("View:");
		viewPanel.add(viewLabel);

		wndComboBoxView = new JComboBox<>();
		wndComboBoxView.addActionListener(new ComboBoxViewListener());
		// The listener is attached before the model is set; the later setSelectedItem in loadPref
		// is what first applies a saved view through it.
		wndComboBoxView.setModel(new DefaultComboBoxModel<>(new String[] { HORIZONTAL, VERTICAL }));
		viewPanel.add(wndComboBoxView);

		wndLabelEventsCount = new JLabel("0 events");
		wndLabelEventsCount.setVisible(false);
		viewPanel.add(wndLabelEventsCount);

		wndPaneMessage = new JTabbedPane(JTabbedPane.TOP);

		// In the initial vertical split the right component is the lower pane, below the events
		// table.
		wndSplitPaneMessages.setRightComponent(wndPaneMessage);

		wndPanelMessageDetails = new JPanel();
		wndPanelMessageDetails.setLayout(new BorderLayout(0, 0));

		JScrollPane messageDetailsScroll = new JScrollPane();
		wndPanelMessageDetails.add(messageDetailsScroll, BorderLayout.CENTER);

		wndTextPaneMessage = new JTextPane();
		wndTextPaneMessage.setFont(new Font("Courier New", Font.PLAIN, 12));
		wndTextPaneMessage.setEditable(false);
		messageDetailsScroll.setViewportView(wndTextPaneMessage);

		JPanel detailsButtonPanel = new JPanel();
		FlowLayout detailsButtonPanelLayout = (FlowLayout) detailsButtonPanel.getLayout();
		detailsButtonPanelLayout.setAlignment(FlowLayout.RIGHT);
		wndPanelMessageDetails.add(detailsButtonPanel, BorderLayout.NORTH);

		wndButtonMessageLogsCopyToClip = new JButton("Copy to clipboard");
		wndButtonMessageLogsCopyToClip.addActionListener(new ButtonMessageLogsCopyToClipActionListener());
		detailsButtonPanel.add(wndButtonMessageLogsCopyToClip);

		wndPanelMessageBodyBefore = new JPanel();
		wndPanelMessageBodyBefore.setLayout(new BorderLayout(0, 0));

		JScrollPane scrollPaneMessageBodyBefore = new JScrollPane();
		wndPanelMessageBodyBefore.add(scrollPaneMessageBodyBefore, BorderLayout.CENTER);

		wndTextAreaMessageBodyBefore = new JTextArea();
		wndTextAreaMessageBodyBefore.setEditable(false);
		wndTextAreaMessageBodyBefore.setLineWrap(true);
		wndTextAreaMessageBodyBefore.setFont(new Font("Courier New", Font.PLAIN, 12));
		scrollPaneMessageBodyBefore.setViewportView(wndTextAreaMessageBodyBefore);

		JPanel panelMessageBodyBefore = new JPanel();
		FlowLayout flowLayoutMessageBodyBefore = (FlowLayout) panelMessageBodyBefore.getLayout();
		flowLayoutMessageBodyBefore.setAlignment(FlowLayout.RIGHT);
		wndPanelMessageBodyBefore.add(panelMessageBodyBefore, BorderLayout.NORTH);

		JButton wndButtonCopyMessageBodyBeforeToClipboard = new JButton("Copy to clipboard");
		wndButtonCopyMessageBodyBeforeToClipboard.addActionListener(new ButtonMessageBodyBeforeCopyToClipboardAction());
		panelMessageBodyBefore.add(wndButtonCopyMessageBodyBeforeToClipboard);

		wndPanelMessageBodyAfter = new JPanel();
		wndPanelMessageBodyAfter.setLayout(new BorderLayout(0, 0));

		JScrollPane scrollPaneMessageBodyAfter = new JScrollPane();
		wndPanelMessageBodyAfter.add(scrollPaneMessageBodyAfter, BorderLayout.CENTER);

		wndTextAreaMessageBodyAfter = new JTextArea();
		wndTextAreaMessageBodyAfter.setEditable(false);
		wndTextAreaMessageBodyAfter.setLineWrap(true);
		wndTextAreaMessageBodyAfter.setFont(new Font("Courier New", Font.PLAIN, 12));
		scrollPaneMessageBodyAfter.setViewportView(wndTextAreaMessageBodyAfter);

		JPanel panelMessageBodyAfter = new JPanel();
		FlowLayout flowLayoutMessageBodyAfter = (FlowLayout) panelMessageBodyAfter.getLayout();
		flowLayoutMessageBodyAfter.setAlignment(FlowLayout.RIGHT);
		wndPanelMessageBodyAfter.add(panelMessageBodyAfter, BorderLayout.NORTH);

		JButton wndButtonCopyMessageBodyAfterToClipboard = new JButton("Copy to clipboard");

		wndButtonCopyMessageBodyAfterToClipboard.addActionListener(new ButtonMessageBodyAfterCopyToClipboardAction());
		panelMessageBodyAfter.add(wndButtonCopyMessageBodyAfterToClipboard);

		JPanel messageTablePanel = new JPanel();
		// A minimum height of 100 keeps the split pane from collapsing the table entirely when the
		// divider is dragged.
		messageTablePanel.setMinimumSize(new Dimension(10, 100));
		messageTablePanel.setPreferredSize(new Dimension(10, 100));
		wndSplitPaneMessages.setLeftComponent(messageTablePanel);
		messageTablePanel.setLayout(new BorderLayout(0, 0));

		JScrollPane messageTableScroll = new JScrollPane();
		messageTablePanel.add(messageTableScroll, BorderLayout.CENTER);

		messageEventsTableModel = new MessageEventsTableModel();
		messageEventsTable = new JTable(messageEventsTableModel);
		messageEventsTable.setShowGrid(false);
		messageEventsTable.setFillsViewportHeight(true);
		messageEventsTable.getSelectionModel().addListSelectionListener(new TableMessageListener());
		// With single selection TableMessageListener only ever has one row to request details for.
		messageEventsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		messageEventsTable.setIntercellSpacing(new Dimension(0, 0));
		messageEventsTable.setRowHeight(17);
		messageEventsTable.setFocusable(true);
		// Column widths and renderers below are set by index, so fixed column order matters; the
		// model must expose at least seven columns or getColumn fails.
		messageEventsTable.getTableHeader().setReorderingAllowed(false);
		messageEventsTable.getTableHeader().setEnabled(false);

		MessageEventsTableCellRenderer cellRenderer = new MessageEventsTableCellRenderer();

		// Columns 0, 1, 4 and 5 get fixed widths (70, 200, 40, 75) by making min, max and
		// preferred equal; columns 2, 3 and 6 share the remaining width.
		messageEventsTable.getColumnModel().getColumn(0).setMinWidth(70);
		messageEventsTable.getColumnModel().getColumn(0).setMaxWidth(70);
		messageEventsTable.getColumnModel().getColumn(0).setPreferredWidth(70);
		messageEventsTable.getColumnModel().getColumn(0).setCellRenderer(cellRenderer);

		messageEventsTable.getColumnModel().getColumn(1).setMinWidth(200);
		messageEventsTable.getColumnModel().getColumn(1).setMaxWidth(200);
		messageEventsTable.getColumnModel().getColumn(1).setPreferredWidth(200);
		messageEventsTable.getColumnModel().getColumn(1).setCellRenderer(cellRenderer);

		messageEventsTable.getColumnModel().getColumn(2).setCellRenderer(cellRenderer);
		messageEventsTable.getColumnModel().getColumn(3).setCellRenderer(cellRenderer);

		messageEventsTable.getColumnModel().getColumn(4).setMinWidth(40);
		messageEventsTable.getColumnModel().getColumn(4).setMaxWidth(40);
		messageEventsTable.getColumnModel().getColumn(4).setPreferredWidth(40);
		messageEventsTable.getColumnModel().getColumn(4).setCellRenderer(cellRenderer);

		messageEventsTable.getColumnModel().getColumn(5).setMinWidth(75);
		messageEventsTable.getColumnModel().getColumn(5).setMaxWidth(75);
		messageEventsTable.getColumnModel().getColumn(5).setPreferredWidth(75);
		messageEventsTable.getColumnModel().getColumn(5).setCellRenderer(cellRenderer);

		messageEventsTable.getColumnModel().getColumn(6).setCellRenderer(cellRenderer);

		messageEventsTable.getTableHeader().addMouseMotionListener(new MessageEventsHeaderToolTips());
		messageTableScroll.setViewportView(messageEventsTable);

		wndPanelMessages.setLayout(gl_wndPanelMessages);

		JScrollPane settingsEventsScroll = new JScrollPane();

		wndTextAreaSettingsEvents = new JTextArea();
		wndTextAreaSettingsEvents.setEditable(false);
		wndTextAreaSettingsEvents.setFont(new Font("Courier New", Font.PLAIN, 12));
		settingsEventsScroll.setViewportView(wndTextAreaSettingsEvents);

		this.setLayout(groupLayout);

		// From here on the dispatcher can deliver responses to this panel; it stays registered
		// until dispose.
		DataDispatcher.getInstance().registerResponseListener(this);

		// Runs last because it needs the combo box and split pane to exist and fires their
		// listeners.
		loadPref();
	}

	@Override
	public void dispose()
	{
		DataDispatcher.getInstance().unregisterResponseListener(this);
	}

	@Override
	public String getTitle()
	{
		return "Events History";
	}

	/**
	 * Only sends the request; the table is refilled when receive(MessageEventsResponse) gets the
	 * answer, and send failures are shown as a dialog rather than thrown.
	 */
	@Override
	public void update() throws Exception
	{
		try
		{
			setContentPanelInfo(ContentPanelInfo.of(ContentPanelState.RECEIVING_DATA));
			DataDispatcher.getInstance().sendRequest(new MessageEventsRequest(serverDescList));
			updateControlsState();
		}
		catch (Exception e)
		{
			DlgMshException.showDialog(context, e, "Error while updating events panel.");
		}
	}

	/**
	 * When no valid row is selected (for example -1 after the table is reloaded) the detail tabs
	 * are reset and copying is disabled; with a valid selection the existing details are left as
	 * they are.
	 */
	private void updateControlsState()
	{
		int selectedRow = messageEventsTable.getSelectedRow();

		boolean enableButtonCopyToClipboard = true;
		if ((selectedRow < 0) || (selectedRow >= messageEventsTable.getRowCount()))
		{
			recreateContentTabs();
			enableButtonCopyToClipboard = false;
		}
		wndButtonMessageLogsCopyToClip.setEnabled(enableButtonCopyToClipboard);
	}

	/**
	 * UPDATE replaces the table contents and returns to NORMAL, ERROR shows the carried exception,
	 * and any other type only re-checks the controls.
	 */
	public void receive(MessageEventsResponse messageEventsResponse)
	{
		try
		{
			switch (messageEventsResponse.getType())
			{
				case UPDATE:
					messageEventsTableModel.setCollection(messageEventsResponse.getEventsMap());
					wndTextAreaSettingsEvents.setText(null);
					setContentPanelInfo(ContentPanelInfo.of(ContentPanelState.NORMAL));
					break;

				case ERROR:
					setContentPanelInfo(ContentPanelInfo.of(ContentPanelState.ERROR), messageEventsResponse.getException());
					break;

				default:
					break;
			}
			updateControlsState();
		}
		catch (Exception e)
		{
			DlgMshException.showDialog(context, e, "Error while updating events panel.");
		}
	}

	/**
	 * clears the message text and leaves only the details tab
	 */
	private void recreateContentTabs()
	{
		wndTextPaneMessage.setText(StringHelper.empty());
		wndPaneMessage.removeAll();
		wndPaneMessage.addTab("Details", null, wndPanelMessageDetails, null);
	}

	/**
	 * The answer arrives as the request object itself, carrying the log value and the optional
	 * bodies.
	 */
	public void receive(MessageEventRequest req)
	{
		try
		{
			switch (req.getType())
			{
				case UPDATE:
				{
					setContentPanelInfo(ContentPanelInfo.of(ContentPanelState.NORMAL));
					// Tabs are reset before filling so the body tabs left from the previously
					// shown message never remain next to new details.
					recreateContentTabs();

					rawMessageLog = req.getValue();
					String text = transformer.proceed(rawMessageLog);
					String contentType = transformer.getContentType();
					// setContentType installs a new editor kit and document, so it must come
					// before setText; done in the other order the text would be discarded.
					wndTextPaneMessage.setContentType(contentType);
					wndTextPaneMessage.setText(text);

					// A null body adds no tab, while an empty string still adds a tab with empty
					// text.
					Optional.ofNullable(req.getBodyBefore()).ifPresent(body ->
					{
						wndTextAreaMessageBodyBefore.setText(body);
						wndPaneMessage.addTab("Body before", null, wndPanelMessageBodyBefore, null);
					});

					Optional.ofNullable(req.getBodyAfter()).ifPresent(body ->
					{
						wndTextAreaMessageBodyAfter.setText(body);
						wndPaneMessage.addTab("Body after", null, wndPanelMessageBodyAfter, null);
					});

					break;
				}
				case ERROR:
					setContentPanelInfo(ContentPanelInfo.of(ContentPanelState.ERROR), req.getException());
					break;

				default:
					break;
			}
			updateControlsState();
		}
		catch (Exception e)
		{
			DlgMshException.showDialog(context, e, "Error while updating messages panel.");
		}
	}

	/**
	 * Unlike the other receive methods, every non-UPDATE type is treated as an error here.
	 */
	public void receive(MessageEventsByFilterResponse messageEventsByFilterResponse)
	{
		try
		{
			switch (messageEventsByFilterResponse.getType())
			{
				case UPDATE:

					setContentPanelInfo(ContentPanelInfo.of(ContentPanelState.NORMAL));

					messageEventsTableModel.setCollection(messageEventsByFilterResponse.getEventsMap());

					if (messageEventsTable.getRowCount() == 1)
						messageEventsTable.changeSelection(0, 0, true, false);
					break;

				default:
					setContentPanelInfo(ContentPanelInfo.of(ContentPanelState.ERROR), messageEventsByFilterResponse.getException());
					break;
			}

			updateControlsState();
		}

		catch (Exception ex)
		{
			DlgMshException.showDialog(context, ex);
		}
	}

	/**
	 * Called on every divider move and view change; both values are overwritten each time.
	 */
	private void savePref()
	{
		String view = (String) wndComboBoxView.getSelectedItem();
		int loc = wndSplitPaneMessages.getDividerLocation();
		pref.put("message.split.view", view);
		pref.putInt("message.split.div", loc);

	}

	/**
	 * Defaults to the VERTICAL view and a divider at 250 pixels when nothing is stored.
	 */
	private void loadPref()
	{
		String view = pref.get("message.split.view", VERTICAL);
		// The divider value is read before the combo selection changes because setSelectedItem
		// fires ComboBoxViewListener, which saves its own divider position; the next lines then
		// restore the stored value, and that move is saved again.
		int loc = pref.getInt("message.split.div", 250);
		wndComboBoxView.setSelectedItem(view);
		wndSplitPaneMessages.setDividerLocation(loc);
	}

	/**
	 * Clears the details first, then searches for the trimmed text wrapped in asterisks: " 4711 "
	 * becomes "*4711*", and an empty field becomes "**". Results arrive in
	 * receive(MessageEventsByFilterResponse).
	 */
	private void filter() throws Exception
	{
		recreateContentTabs();

		String filter = String.format("*%s*", wndTextFieldQuickSearch.getText().trim());
		setContentPanelInfo(ContentPanelInfo.of(ContentPanelState.RECEIVING_DATA));
		MessageEventsByFilterRequest req = new MessageEventsByFilterRequest(serverDescList, filter);
		DataDispatcher.getInstance().sendRequest(req);
	}

	/**
	 * The one-argument override runs first to send the loading command, then the superclass
	 * records the state together with the exception.
	 */
	@Override
	public void setContentPanelInfo(ContentPanelInfo val, MshException ex)
	{
		setContentPanelInfo(val);
		super.setContentPanelInfo(val, ex);
	}

	/**
	 * This override only stores the info in the inherited field and toggles the loading indicator;
	 * it does not call the superclass one-argument method.
	 */
	@Override
	public void setContentPanelInfo(ContentPanelInfo val)
	{
		super.contentPanelInfo = val;
		try
		{
			// RECEIVING_DATA turns the indicator on and every other state turns it off; failures
			// sending the command are ignored.
			switch (val.getState())
			{
				case RECEIVING_DATA:
					CommandsDispatcher.getInstance().sendCommand(new CmdLoading(true));
					break;

				default:
					CommandsDispatcher.getInstance().sendCommand(new CmdLoading(false));
					break;
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Only releasing Enter starts a search; every other key is ignored.
	 */
	private final class TextFieldKeyAction extends KeyAdapter
	{
		@Override
		public void keyReleased(KeyEvent ev)
		{
			try
			{
				if (ev.getKeyCode() != KeyEvent.VK_ENTER)
					return;
				filter();
			}
			catch (Exception ex)
			{
				DlgMshException.showDialog(context, ex);
			}
		}
	}

	/**
	 * The search text is cleared before reloading so the field no longer shows a filter that the
	 * unfiltered result does not reflect.
	 */
	private final class ButtonRefreshAction implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			try
			{
				wndTextFieldQuickSearch.setText("");
				recreateContentTabs();
				update();
			}
			catch (Exception e1)
			{
				DlgMshException.showDialog(context, e1);
			}
		}
	}

	/**
	 * VERTICAL refers to the divider: HORIZONTAL_SPLIT places the table and details side by side
	 * with an upright divider.
	 */
	private final class ComboBoxViewListener implements ActionListener
	{
		@Override
		public void actionPerformed(ActionEvent ev)
		{
			try
			{
				String sel = (String) wndComboBoxView.getSelectedItem();
				if (StringHelper.equalsIgnoreCase(sel, VERTICAL))
					wndSplitPaneMessages.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
				else
					wndSplitPaneMessages.setOrientation(JSplitPane.VERTICAL_SPLIT);
				// Proportional location is computed from the current size, e.g. a 1010-pixel-wide
				// pane with a 10-pixel divider puts it at (1010 - 10) * 0.6 = 600; that value is
				// then saved.
				wndSplitPaneMessages.setDividerLocation(0.6);

				savePref();

				// Reinstalling the UI delegate forces the split pane to lay out again in its new
				// orientation.
				wndSplitPaneMessages.updateUI();
			}
			catch (Exception ex)
			{
				DlgMshException.showDialog(context, ex);
			}
		}
	}

	/**
	 * Resets the search by sending a null filter, unlike filter(), which would send "**" for an
	 * empty field.
	 */
	private final class ButtonClearAction implements ActionListener
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			try
			{
				wndTextFieldQuickSearch.setText("");
				recreateContentTabs();

				setContentPanelInfo(ContentPanelInfo.of(ContentPanelState.RECEIVING_DATA));
				MessageEventsByFilterRequest req = new MessageEventsByFilterRequest(serverDescList, null);
				DataDispatcher.getInstance().sendRequest(req);
			}
			catch (Exception ex)
			{
				DlgMshException.showDialog(context, ex);
			}
		}
	}

	private final class ButtonSearchAction implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			try
			{
				filter();
			}
			catch (Exception ex)
			{
				DlgMshException.showDialog(context, ex);
			}
		}
	}

	/**
	 * Copies rawMessageLog, the log as received, not the transformed text shown in the pane.
	 */
	private final class ButtonMessageLogsCopyToClipActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent ev)
		{
			try
			{
				Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
				StringSelection sel = new StringSelection(rawMessageLog);
				clipboard.setContents(sel, sel);
			}
			catch (Exception ex)
			{
				DlgMshException.showDialog(context, ex);
			}
		}
	}

	private final class ButtonMessageBodyBeforeCopyToClipboardAction implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			try
			{
				Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
				StringSelection sel = new StringSelection(wndTextAreaMessageBodyBefore.getText());
				clipboard.setContents(sel, sel);
			}
			catch (Exception ex)
			{
				DlgMshException.showDialog(context, ex);
			}
		}
	}

	private final class ButtonMessageBodyAfterCopyToClipboardAction implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			try
			{
				Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
				StringSelection sel = new StringSelection(wndTextAreaMessageBodyAfter.getText());
				clipboard.setContents(sel, sel);
			}
			catch (Exception ex)
			{
				DlgMshException.showDialog(context, ex);
			}
		}
	}

	/**
	 * Sends exactly one details request per settled selection: out-of-range rows and intermediate
	 * adjusting events are skipped.
	 */
	private final class TableMessageListener implements ListSelectionListener
	{
		public void valueChanged(ListSelectionEvent ev)
		{
			try
			{
				int selectedRow = messageEventsTable.getSelectedRow();
				if ((selectedRow < 0) || (selectedRow >= messageEventsTable.getRowCount()))
					return;

				if (ev.getValueIsAdjusting())
					return;

				// The loading state is set before sending, and receive(MessageEventRequest)
				// returns it to NORMAL or ERROR.
				setContentPanelInfo(ContentPanelInfo.of(ContentPanelState.RECEIVING_DATA));
				MessageEventEntry selectedItem = messageEventsTableModel.getItem(selectedRow);

				MessageEventRequest req = new MessageEventRequest(selectedItem.serverDesc());
				req.setId(selectedItem.toLine());
				DataDispatcher.getInstance().sendRequest(req);
			}
			catch (Exception ex)
			{
				DlgMshException.showDialog(context, ex, "Error while sending request for message details.");
			}
		}
	}

	@Override
	public OnlineHelpUrl getHelpUrl()
	{
		return OnlineHelpUrl.EVENTS_HISTORY_PANEL;
	}
}
