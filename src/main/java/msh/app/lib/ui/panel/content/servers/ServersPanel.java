/*
 * Shows the servers the user is connected to in a ServersTable, with buttons, a right-click menu
 * and a text area holding the selected row's connection status. The constructor registers the
 * panel with DataDispatcher and CommandsDispatcher, and dispose removes both registrations. The
 * private receive overloads, one per response or command type, are not called from within this
 * class. The add, edit, reconnect and remove actions change the table or send CmdAddServer and
 * CmdDisconnectServer, then send CmdRefresh and CmdSaveLocalSettings so the saved list follows the
 * change. Edit, reconnect and remove refuse to run while the table model reports unsaved settings.
 */
package msh.app.lib.ui.panel.content.servers;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.MatteBorder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import lombok.extern.slf4j.Slf4j;

import msh.app.lib.license.iface.ILicense;
import msh.app.lib.settings.GetServerSettingsResponse;
import msh.app.lib.settings.IServerSettings;
import msh.app.lib.settings.SaveServerSettingsRequest;
import msh.app.lib.ui.commands.CmdAddServer;
import msh.app.lib.ui.commands.CmdDirty;
import msh.app.lib.ui.commands.CmdDisconnectServer;
import msh.app.lib.ui.commands.CmdLoadLocalSettings;
import msh.app.lib.ui.commands.CmdRefresh;
import msh.app.lib.ui.commands.CmdSaveLocalSettings;
import msh.app.lib.ui.commands.CmdSelectStartPageNode;
import msh.app.lib.ui.dlg.DlgAddServerWithCredentialsEx;
import msh.app.lib.xml.LocalAppSettingsProcessor;
import msh.lib.base.dispatcher.CommandsDispatcher;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IEnvContext;
import msh.lib.base.iface.IServerDesc;
import msh.lib.base.iface.IServerDescCollection;
import msh.lib.base.iface.IUIEnvContext;
import msh.lib.base.iface.IUIMessageHandler;
import msh.lib.ui.dlg.DialogResult;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;
import msh.lib.ui.panel.AbstractContentPanel;
import msh.lib.ui.panel.datareq.DataDispatcher;

/**
 * Displays table of servers users connected to.
 */
@Slf4j
public class ServersPanel extends AbstractContentPanel {

	private static final long serialVersionUID = 8723130844140235634L;

	/**
	 * Single-selection table whose model holds the server descriptors, their settings and their
	 * connection status; the row actions below read the selected index from it.
	 */
	private ServersTable wndTable;
	private JButton wndButtonDisconnect;
	private JButton wndButtonReconnect;
	private IContext context;
	private JButton wndButtonEdit;
	/**
	 * Read-only text area that updateControlsState refills with the selected row's connection
	 * status; its own popup menu copies the whole text.
	 */
	private JTextArea wndStatusField;

	/**
	 * Creates ServersPanel object.
	 *
	 * @param context Context - must not be null
	 */
	public ServersPanel(final IContext context) {
		// Stored first because every listener below looks up IUIMessageHandler or IUIEnvContext
		// through this context when it fires.
		this.context = context;

		this.setPreferredSize(new Dimension(400, 300));
		this.setLayout(new BorderLayout(0, 0));

		JButton wndButtonAddServer = new JButton("Connect to server...");
		wndButtonAddServer.setMnemonic('c');
		wndButtonAddServer.addActionListener(new ButtonAddServerAction());

		this.wndButtonDisconnect = new JButton("Remove");
		this.wndButtonDisconnect.setMnemonic('m');
		this.wndButtonDisconnect.addActionListener(new ButtonRemoveActionListener());

		this.wndButtonReconnect = new JButton("Reconnect");
		this.wndButtonReconnect.addActionListener(new ButtonReconnectAction());
		this.wndButtonReconnect.setMnemonic('r');

		this.wndButtonEdit = new JButton("Edit...");
		this.wndButtonEdit.addActionListener(new ButtonEditAction());
		this.wndButtonEdit.setMnemonic('e');

		JPanel wndButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
		wndButtonPanel.add(wndButtonAddServer);
		wndButtonPanel.add(this.wndButtonReconnect);
		wndButtonPanel.add(this.wndButtonEdit);
		wndButtonPanel.add(this.wndButtonDisconnect);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBorder(new MatteBorder(1, 0, 0, 0, Color.GRAY));
		this.wndTable = new ServersTable();
		scrollPane.setViewportView(this.wndTable);

		JPanel wndTopPanel = new JPanel(new BorderLayout(0, 0));
		wndTopPanel.add(wndButtonPanel, BorderLayout.NORTH);
		wndTopPanel.add(scrollPane, BorderLayout.CENTER);

		this.wndStatusField = new JTextArea();
		this.wndStatusField.setEditable(false);
		this.wndStatusField.setLineWrap(true);
		this.wndStatusField.setWrapStyleWord(true);
		this.wndStatusField.addMouseListener(new StatusFieldMouseListener());
		JScrollPane wndStatusScrollPane = new JScrollPane(this.wndStatusField);
		wndStatusScrollPane.setPreferredSize(new Dimension(0, 120));

		JSplitPane wndSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, wndTopPanel, wndStatusScrollPane);
		// When the panel grows, the table part gets 75% of the extra height and the status area
		// gets the rest.
		wndSplitPane.setResizeWeight(0.75);
		wndSplitPane.setOneTouchExpandable(true);

		this.add(wndSplitPane, BorderLayout.CENTER);
		
		// Each selection change refreshes the buttons and the status text. Exceptions are shown
		// through the message handler instead of escaping into Swing's event thread.
		this.wndTable.getSelectionModel().addListSelectionListener((ev) -> {            
			try {
				this.updateControlsState();
			} catch (Exception ex) {
				((IUIMessageHandler) this.context.get(IUIMessageHandler.class)).showException(ex);
			}
		});
		this.wndTable.addMouseListener(new TableMouseListener());

		// Registration happens before the first updateControlsState, which sets the buttons and
		// status from the new table's empty selection.
		this.init();
		this.updateControlsState();
	}

	/**
	 * row is the index under the pointer, or -1 when there is none; with -1 only "Connect to
	 * server..." stays enabled. Each item gets a fresh listener that reads the table selection
	 * when clicked, and mouseReleased has already set that selection to row.
	 */
	private JPopupMenu createContextMenu(int row) {
		boolean selected = row != -1;
		JPopupMenu popup = new JPopupMenu();
		JMenuItem menuItem = null;
		
		menuItem = new JMenuItem("Connect to server...");
		menuItem.addActionListener(new ButtonAddServerAction());
		popup.add(menuItem);
		
		menuItem = new JMenuItem("Reconnect");
		menuItem.addActionListener(new ButtonReconnectAction());
		menuItem.setEnabled(selected);
		popup.add(menuItem);
		menuItem = new JMenuItem("Edit...");
		menuItem.addActionListener(new ButtonEditAction());
		menuItem.setEnabled(selected);
		popup.add(menuItem);
		menuItem = new JMenuItem("Remove");
		menuItem.addActionListener(new ButtonRemoveActionListener());
		menuItem.setEnabled(selected);
		popup.add(menuItem);
		return popup;
	}
	
	@Override
	public String getTitle() {
		return "List of connected servers";
	}

	/**
	 * Registers this panel as both a data response listener and a command handler; dispose undoes
	 * both, in the same order.
	 */
	private void init() {
		DataDispatcher.getInstance().registerResponseListener(this);
		CommandsDispatcher.getInstance().registerHandler(this);
	}

	@Override
	public void dispose() {
		DataDispatcher.getInstance().unregisterResponseListener(this);
		CommandsDispatcher.getInstance().unregisterHandler(this);
	}

	/**
	 * All three row buttons follow one rule: they are enabled only when a row is selected. With
	 * single selection, getSelectedRow returns that one row.
	 */
	private void updateControlsState() {
		int selectedRowCount = this.wndTable.getSelectedRowCount();
		boolean enableDisconnect = selectedRowCount > 0;
		boolean enableReconnect = selectedRowCount > 0;
		boolean enableEdit = selectedRowCount > 0;
		int selectedRowIndex = this.wndTable.getSelectedRow();
		this.wndStatusField.setText(selectedRowCount > 0 ? this.wndTable.getTableModel().getConnectionStatus(selectedRowIndex) : "");
		// setText leaves the caret at the end of the text; moving it to 0 keeps a long status
		// scrolled to its start.
		this.wndStatusField.setCaretPosition(0);

		this.wndButtonDisconnect.setEnabled(enableDisconnect);
		this.wndButtonReconnect.setEnabled(enableReconnect);
		this.wndButtonEdit.setEnabled(enableEdit);
	}

	/**
	 * addServer runs before updateServer, so the row for the descriptor is in place before the
	 * response's settings are written into it. Failures are shown, not rethrown.
	 */
	private void receive(GetServerSettingsResponse getServerSettingsResponse) {
		this.TRACE("+ ServersPanel::receive(RequestGetServerSettings getServerSettingsResponse)");
		try {
			this.TRACE(getServerSettingsResponse);
			this.wndTable.addServer(getServerSettingsResponse.getServerDesc());
			this.wndTable.updateServer(getServerSettingsResponse);
		} catch (Exception ex) {
			((IUIMessageHandler) this.context.get(IUIMessageHandler.class)).showException(ex);
		}
		this.TRACE("- ServersPanel::receive(RequestGetServerSettings getServerSettingsResponse)");
	}

	private void receive(SaveServerSettingsRequest request) throws Exception {
		try {
			// UPDATE repaints every row and sends CmdDirty(false); receive(CmdDirty) below is the
			// handler here that writes such a value into the model's dirty flag. ERROR shows the
			// exception the request carries. Any other type is ignored.
			switch (request.getType()) {
			case UPDATE:
				this.wndTable.getTableModel().fireTableDataChanged();
				CommandsDispatcher.getInstance().sendCommand(new CmdDirty(false));
				break;
			case ERROR:
				((IUIMessageHandler) this.context.get(IUIMessageHandler.class)).showException(request.getException());
				break;
			}
		} catch (Exception ex) {
			((IUIMessageHandler) this.context.get(IUIMessageHandler.class)).showException(ex);
		}
	}

	private void receive(CmdDirty cmd) throws Exception {    	
		try {
			// This flag is what edit, reconnect and remove check before they act.
			this.wndTable.getTableModel().setDirtySettings(cmd.getValue());
		} catch (Exception ex) {
			((IUIMessageHandler) this.context.get(IUIMessageHandler.class)).showException(ex);
		}
	}

	private void receive(CmdSaveLocalSettings cmd) throws ParserConfigurationException, TransformerException {    	
		try {
			IEnvContext env = (IEnvContext) this.context.get(IEnvContext.class);
			// Writes every descriptor in the table model to the app settings directory. Errors are
			// shown rather than thrown, despite the declared exceptions.
			LocalAppSettingsProcessor processor = new LocalAppSettingsProcessor(this.context, env.getAppSettingsDirPath());
			processor.save(this.wndTable.getTableModel().getServersDesc());
		} catch (Exception ex) {
			((IUIMessageHandler) this.context.get(IUIMessageHandler.class)).showException(ex);
		}
	}

	private void receive(CmdLoadLocalSettings cmd) throws Exception {        
		this.TRACE("+ ServersPanel::receive(CmdLoadLocalSettings cmd)");
		this.TRACE(cmd);        
		try {
			IEnvContext env = (IEnvContext) this.context.get(IEnvContext.class);
			LocalAppSettingsProcessor processor = new LocalAppSettingsProcessor(this.context, env.getAppSettingsDirPath());

			IServerDescCollection descCollection = processor.load();
			this.TRACE("for (IServerDesc server : descCollection)");
			// Each saved descriptor is sent as CmdAddServer instead of being put into the table
			// directly.
			for (IServerDesc server : descCollection) {
				this.TRACE(server);                
				this.addServer(server);                
			}
			// Refresh and start-page selection are sent once after the loop, and still go out when
			// the loaded collection is empty.
			CommandsDispatcher.getInstance().sendCommand(new CmdRefresh());
			CommandsDispatcher.getInstance().sendCommand(new CmdSelectStartPageNode());
		} catch (Exception ex) {
			((IUIMessageHandler) this.context.get(IUIMessageHandler.class)).showException(ex);
		}
		this.TRACE("- ServersPanel::receive(CmdLoadLocalSettings cmd)");
	}

	/**
	 * Only sends CmdAddServer and puts no row into the table. In this class, rows are added by the
	 * table calls in receive(GetServerSettingsResponse), edit and reconnect.
	 */
	private void addServer(IServerDesc serverDesc) throws Exception {
		CommandsDispatcher.getInstance().sendCommand(new CmdAddServer(serverDesc));
	}

	/**
	 * Checks if any of IServerSettings objects is dirty.
	 *
	 * Returns true if any of IServerSettings objects is dirty.
	 */
	@Override
	public boolean isDirty() {
		Map<IServerDesc, ServersTableItemDesc> serversSettings = this.wndTable.getServersSettings();
		Set<IServerDesc> keys = serversSettings.keySet();

		for (IServerDesc server : keys) {
			ServersTableItemDesc item = serversSettings.get(server);
			// Entries with no item, or with an item that has no settings, count as clean; the
			// first dirty settings object ends the scan.
			if (item == null) {
				continue;
			}
			IServerSettings settings = item.settings();
			if (settings == null) {
				continue;
			}
			if (settings.isDirty()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Logs the argument's toString at trace level. The argument must not be null, and toString
	 * runs even when trace logging is off.
	 */
	private void TRACE(Object obj) {
		log.trace(obj.toString());
	}

	/**
	 * A double click runs the edit action. A popup trigger first selects the row under the
	 * pointer, or clears the selection below the last row, and then shows the context menu.
	 */
	private final class TableMouseListener extends MouseAdapter {
		@Override
		public void mouseClicked(MouseEvent ev) {
			try {
				if (ev.getClickCount() != 2) {
					return;
				}
				ButtonEditAction edit = new ButtonEditAction();
				// A null event is passed because ButtonEditAction never reads its event.
				edit.actionPerformed(null);
			} catch (Exception ex) {
				((IUIMessageHandler) ServersPanel.this.context.get(IUIMessageHandler.class)).showException(ex);
			}
		}
		@Override
		public void mousePressed(MouseEvent ev) {
			if (ev.isPopupTrigger()) {
				// Handing off to mouseReleased means that on systems that raise the popup on
				// press, the selection and the menu happen on press too.
				this.mouseReleased(ev);
			}
		}
		@Override
		public void mouseReleased(MouseEvent ev) {
			try {
				JTable table = (JTable)ev.getSource();
				int row = table.rowAtPoint(ev.getPoint());
				// rowAtPoint gives -1 past the last row. Clearing the selection in that case makes
				// createContextMenu(-1) disable the row items.
				if(row >= 0 && row < table.getRowCount()) {
					table.setRowSelectionInterval(row, row);
				}
				else {
					table.clearSelection();
				}
				// The popup is checked on release here and on press through mousePressed, so
				// every platform shows the menu.
				if (ev.isPopupTrigger()) {
					JPopupMenu popup = ServersPanel.this.createContextMenu(row);
					popup.show(table, ev.getX(), ev.getY());
				}
			} catch (Exception ex) {
				((IUIMessageHandler) ServersPanel.this.context.get(IUIMessageHandler.class)).showException(ex);
			}
		}
	}

	/**
	 * Opens the connection dialog with the default inbound TCP port from IUIEnvContext. On OK it
	 * sends CmdAddServer, a refresh and a settings save. The dialog is disposed in finally on
	 * every path, cancel included.
	 */
	private final class ButtonAddServerAction implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent ev) {
			DlgAddServerWithCredentialsEx dlg = null;
			try {
				IUIEnvContext env = (IUIEnvContext) ServersPanel.this.context.get(IUIEnvContext.class);
				if (env == null) {
					throw new UnsupportedOperationException("PROVIDE VALID IUIENVCONTEXT!");
				}
				String defaultTcpPortIn = env.get("default.tcp.port.in");
				if (defaultTcpPortIn == null || defaultTcpPortIn.isEmpty()) {
					throw new UnsupportedOperationException("No 'default.tcp.port.in' value available in EnvContext.");
				}
				// A missing or empty value is rejected above; a non-numeric one throws
				// NumberFormatException here, which the catch shows to the user.
				int port = Integer.parseInt(defaultTcpPortIn);
				dlg = new DlgAddServerWithCredentialsEx(env.getMainFrame(), ServersPanel.this.context, port);
				dlg.setDlgVisibleCredentials(true);
				if (DialogResult.OK != dlg.showDialog()) {
					return;
				}
				IServerDesc serverDesc = dlg.getServerDesc();

				ServersPanel.this.addServer(serverDesc);
				CommandsDispatcher.getInstance().sendCommand(new CmdRefresh());
				CommandsDispatcher.getInstance().sendCommand(new CmdSaveLocalSettings());
			} catch (Exception ex) {
				((IUIMessageHandler) ServersPanel.this.context.get(IUIMessageHandler.class)).showException(ex);
			} finally {
				if (dlg != null) {
					dlg.dispose();
				}
			}
		}
	}

	/**
	 * Environment and port checks come before the selection check, so a missing port setting is
	 * reported even when no row is selected. Unsaved settings block the edit with a message.
	 */
	private final class ButtonEditAction implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			DlgAddServerWithCredentialsEx dlg = null;
			try {
				IUIEnvContext env = (IUIEnvContext) ServersPanel.this.context.get(IUIEnvContext.class);
				if (env == null) {
					throw new UnsupportedOperationException("PROVIDE VALID IUIENVCONTEXT!");
				}
				String defaultTcpPortIn = env.get("default.tcp.port.in");
				if (defaultTcpPortIn == null || defaultTcpPortIn.isEmpty()) {
					throw new UnsupportedOperationException("No 'default.tcp.port.in' value available in EnvContext.");
				}
				int defaultPort = Integer.parseInt(defaultTcpPortIn);
				int selectedRow = ServersPanel.this.wndTable.getSelectedRow();
				if (selectedRow == -1) {
					return;
				}
				if (ServersPanel.this.wndTable.getTableModel().isDirtySettings()) {
					ServersPanel.this.context.getAs(IUIMessageHandler.class).showInformationMessage("Save settings before editing.");
					return;
				}
				IServerDesc oldServerDesc = ServersPanel.this.wndTable.getServerDesc(selectedRow);
				dlg = new DlgAddServerWithCredentialsEx(env.getMainFrame(), ServersPanel.this.context, defaultPort);
				dlg.setDlgVisibleCredentials(true);
				dlg.setServerDesc(oldServerDesc);
				if (DialogResult.OK != dlg.showDialog()) {
					return;
				}
				// The old row is removed and the old connection closed before the new one is
				// added, so two entries for one server never exist at the same time. The row and the
				// old connection go before getServerDesc, which writes the new address and port into
				// the same object, the key the table sorts its rows by.
				ServersPanel.this.wndTable.removeServer(selectedRow);        				
				CommandsDispatcher.getInstance().sendCommand(new CmdDisconnectServer(oldServerDesc));
				IServerDesc newServerDesc = dlg.getServerDesc();

				// The new descriptor is put straight into the table and also announced with
				// CmdAddServer, then a refresh and a save follow.
				ServersPanel.this.wndTable.addServer(newServerDesc);
				CommandsDispatcher.getInstance().sendCommand(new CmdAddServer(newServerDesc));
				CommandsDispatcher.getInstance().sendCommand(new CmdRefresh());
				CommandsDispatcher.getInstance().sendCommand(new CmdSaveLocalSettings());

			} catch (Exception ex) {
				((IUIMessageHandler) ServersPanel.this.context.get(IUIMessageHandler.class)).showException(ex);
			} finally {
				if (dlg != null) {
					dlg.dispose();
				}
			}
		}
	}

	/**
	 * Rebuilds the selected server's connection with unchanged settings. The row is removed and
	 * the connection closed, then the same descriptor object is added back and CmdAddServer is
	 * sent. Unsaved settings block it, as with edit.
	 */
	private final class ButtonReconnectAction implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent ev) {
			try {
				int selectedRow = ServersPanel.this.wndTable.getSelectedRow();                
				if (selectedRow == -1) {
					return;
				}
				if (ServersPanel.this.wndTable.getTableModel().isDirtySettings()) {
					ServersPanel.this.context.getAs(IUIMessageHandler.class).showInformationMessage("Save settings before reconnecting.");
					return;
				}

				IServerDesc serverDesc = ServersPanel.this.wndTable.getServerDesc(selectedRow);
				ServersPanel.this.wndTable.removeServer(selectedRow);
				CommandsDispatcher.getInstance().sendCommand(new CmdDisconnectServer(serverDesc));
				ServersPanel.this.wndTable.addServer(serverDesc);
				CommandsDispatcher.getInstance().sendCommand(new CmdAddServer(serverDesc));
				CommandsDispatcher.getInstance().sendCommand(new CmdRefresh());
				// The settings are saved even though the descriptor has not changed.
				CommandsDispatcher.getInstance().sendCommand(new CmdSaveLocalSettings());

			} catch (Exception ex) {
				((IUIMessageHandler) ServersPanel.this.context.get(IUIMessageHandler.class)).showException(ex);
			}
		}
	}
	
	/**
	 * Both press and release are checked for the popup trigger, because systems differ on which
	 * one raises it.
	 */
	private final class StatusFieldMouseListener extends MouseAdapter {
		@Override
		public void mouseReleased(MouseEvent ev) {
			if (ev.isPopupTrigger()) {
				showContextMenu(ev);
			}
		}

		@Override
		public void mousePressed(MouseEvent ev) {
			if (ev.isPopupTrigger()) {
				showContextMenu(ev);
			}
		}
		
		private void showContextMenu(MouseEvent ev) {
			final JMenuItem wndMenuItemCopy = new JMenuItem("Copy to clipboard");
			wndMenuItemCopy.addActionListener((e) -> {
				// Copies the whole status text, not just the highlighted part; null is passed as
				// the clipboard owner.
				StringSelection content = new StringSelection(ServersPanel.this.wndStatusField.getText());				
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(content, null);
			});
			JPopupMenu popup = new JPopupMenu();
			popup.add(wndMenuItemCopy);
			popup.show(ev.getComponent(), ev.getX(), ev.getY());
		}
	}

	/**
	 * Asks for confirmation, then removes the selected row and closes its connection, followed by
	 * a refresh and a save. Unsaved settings block it before any dialog is shown.
	 */
	private final class ButtonRemoveActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent ev) {
			try {
				IUIEnvContext env = (IUIEnvContext) ServersPanel.this.context.get(IUIEnvContext.class);
				if (env == null) {
					throw new UnsupportedOperationException("PROVIDE VALID IUIENVCONTEXT!");
				}

				int selectedRow = ServersPanel.this.wndTable.getSelectedRow();   
				if (ServersPanel.this.wndTable.getTableModel().isDirtySettings()) {
					ServersPanel.this.context.getAs(IUIMessageHandler.class).showInformationMessage("Save settings before removing.");
					return;
				}

				int option = JOptionPane.showConfirmDialog(env.getMainFrame(), "Are you sure you want to remove selected server?", env.getAppName(), JOptionPane.YES_NO_OPTION);
				// 0 is JOptionPane.YES_OPTION; choosing No or closing the dialog returns without
				// changes.
				if (0 != option) {
					return;
				}

				// The descriptor is read before removeServer, because the lookup needs the row
				// index that removal frees.
				IServerDesc serverDesc = ServersPanel.this.wndTable.getServerDesc(selectedRow);                
				ServersPanel.this.wndTable.removeServer(selectedRow);
				CommandsDispatcher.getInstance().sendCommand(new CmdDisconnectServer(serverDesc));
				CommandsDispatcher.getInstance().sendCommand(new CmdRefresh());
				CommandsDispatcher.getInstance().sendCommand(new CmdSaveLocalSettings());
			} catch (Exception ex) {
				((IUIMessageHandler) ServersPanel.this.context.get(IUIMessageHandler.class)).showException(ex);
			}
		}
	}

	@Override
	public OnlineHelpUrl getHelpUrl() {
		return OnlineHelpUrl.SERVERS_PANEL;
	}

	public void setLicense(ILicense license) {
		// Passes the license to every server row through the model.
		wndTable.getTableModel().updateLicenseForAllServers(license);		
	}

}
