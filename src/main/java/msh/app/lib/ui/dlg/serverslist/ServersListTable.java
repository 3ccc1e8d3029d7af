/*
 * A single-selection table of server descriptors, with columns for address, login and port. A
 * private AbstractTableModel holds the rows in an IServerDescCollection. Every mutator here edits
 * that collection and then fires a full data change.
 */
package msh.app.lib.ui.dlg.serverslist;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

import msh.lib.base.ServerDescCollection;
import msh.lib.base.iface.IServerDesc;
import msh.lib.base.iface.IServerDescCollection;

/**
 * Table of the stored servers of DlgServersList: address, login and port, one row per server.
 */
public class ServersListTable extends JTable {

	private static final long serialVersionUID = 2466207930411264934L;

	private final ServersListTableModel model = new ServersListTableModel();

	public ServersListTable() {
		setModel(model);
		setDefaultRenderer(Object.class, new ServersListTableRenderer());
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setFillsViewportHeight(true);
	}

	/**
	 * Null when the row is out of range, e.g. -1 for no selection.
	 */
	public IServerDesc getServerAt(int row) {
		// This guards against the -1 that a table returns when no row is selected.
		return row < 0 || row >= model.servers.size() ? null : model.servers.getAt(row);
	}

	public void removeServerAt(int row) {
		// This method does not check the row.
		model.servers.removeAt(row);
		model.fireTableDataChanged();
	}

	public void setServerAt(int row, IServerDesc desc) {
		model.servers.setAt(row, desc);
		model.fireTableDataChanged();
	}

	public boolean contains(IServerDesc desc) {
		return model.servers.contains(desc);
	}

	public void addServer(IServerDesc desc) {
		model.servers.add(desc);
		model.fireTableDataChanged();
	}

	/**
	 * This returns the live collection; changes made through it do not trigger a table refresh.
	 */
	public IServerDescCollection getServers() {
		return model.servers;
	}

	public void setServers(IServerDescCollection servers) {
		// The table gets a collection of its own, so later edits here do not change the caller's
		// collection.
		model.servers = new ServerDescCollection();
		servers.forEach(model.servers::add);
		model.fireTableDataChanged();
	}

	private static final class ServersListTableModel extends AbstractTableModel {

		private static final long serialVersionUID = -4263105170383302375L;
		private static final String[] COLUMNS = { "Server", "Login", "Port" };

		private IServerDescCollection servers = new ServerDescCollection();

		@Override
		public int getRowCount() {
			return servers.size();
		}

		@Override
		public int getColumnCount() {
			return COLUMNS.length;
		}

		@Override
		public String getColumnName(int column) {
			return COLUMNS[column];
		}

		@Override
		public Object getValueAt(int row, int column) {
			IServerDesc desc = servers.getAt(row);
			return switch (column) {
			case 0 -> desc.getAddress();
			// A server without credentials is shown as "(anonymous)".
			case 1 -> desc.getUserCredentials() == null ? "(anonymous)" : desc.getUserCredentials().getLogin();
			// Column 2, and any other index, shows the port.
			default -> desc.getPort();
			};
		}
	}
}
