/*
 * A table model that keeps servers in a sorted map from server description to its fetched settings
 * and license, and shows them as three columns: address, port and a dirty flag. A row index is the
 * key's position in sorted order. Each index-based method therefore rebuilds the key array, and
 * any add or remove can shift the server found at a given index. Servers enter with a null value
 * through addServer and gain settings through updateServer, and each change fires a full
 * data-changed event.
 */
package msh.pm.admin.tree.servers;

import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.table.AbstractTableModel;

import msh.app.lib.settings.GetServerSettingsRequest;
import msh.app.lib.settings.IPostfixMilterSettings;
import msh.lib.base.ServerDesc;
import msh.lib.base.ServerDescCollection;
import msh.lib.base.iface.IServerDesc;
import msh.lib.base.iface.IServerDescCollection;

public class ServersTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 8966859949637816873L;
	
	public static final int COL_SERVER_NAME = 0;
	public static final int COL_TCP_PORT = 1;
	public static final int COL_SETTINGS_CHANGED = 2;
	
	/**
	 * Rows are sorted by address ignoring case, then by port, so two servers whose addresses
	 * differ only by case and that use the same port share a single row.
	 */
	private final TreeMap<IServerDesc, ServersTableItemDesc> servers = new TreeMap<>(new ServerDescComparator());
	
	public ServersTableModel()
	{
	}

	public void addServer(IServerDesc server) 
	{
		// A null value marks a server without fetched settings; putting a server that is already
		// present replaces its settings with null.
		servers.put(server, null);
		fireTableDataChanged();
	}

	public int getColumnCount() {
		return 3;
	}

	public int getRowCount() {
		return servers.size();
	}
	
	public String getColumnName(int column) 
	{
		String colName;
		
		switch(column) 
		{
			case COL_SERVER_NAME: 
				colName = "Server Name";
				break;
			case COL_TCP_PORT: 
				colName = "Port";
				break;
			case COL_SETTINGS_CHANGED: 
				colName = "Save";
				break;

			default:
				colName = super.getColumnName(column);
		}
		
		return colName;
	}

	public Object getValueAt(int row, int col) 
	{
		final Set<IServerDesc> keys = servers.keySet();
		// Keys must be ServerDesc instances, because copying them into a ServerDesc array throws
		// ArrayStoreException for any other IServerDesc type.
		final ServerDesc[] array = keys.toArray(new ServerDesc[0]);
		ServerDesc serverDescSec = array[row];
		
		switch(col)
		{
			case COL_SERVER_NAME: return serverDescSec.getAddress();
			// Returned as a string because the renderer casts this value to String; port 25 gives
			// "25".
			case COL_TCP_PORT: return String.format("%d", serverDescSec.getPort());
			case COL_SETTINGS_CHANGED: {
				ServersTableItemDesc desc = servers.get(serverDescSec);
				if(desc == null) return false;
				IPostfixMilterSettings settings = desc.getSettings();
				if(settings == null) return false;
				return settings.isDirty();
			}
		}
		
		return null;
	}

	public void updateServer(GetServerSettingsRequest req) {
		// Adds a new row when the server is absent, otherwise replaces its stored settings and
		// license.
		servers.put(req.getServerDesc(), new ServersTableItemDesc((IPostfixMilterSettings) req.getSettings(), req.getLicense()));
		fireTableDataChanged();
	}

	public Map<IServerDesc, ServersTableItemDesc> getServersSettings() {
		return servers;
	}

	public void removeServer(int index) {
		final Set<IServerDesc> keys = servers.keySet();
		final ServerDesc[] array = keys.toArray(new ServerDesc[0]);
		IServerDesc server = array[index];
		servers.remove(server);
		fireTableDataChanged();
	}

	public IServerDesc getServer(int index) { 
		final Set<IServerDesc> keys = servers.keySet();
		final ServerDesc[] array = keys.toArray(new ServerDesc[0]);
		return array[index];
	}

	public IPostfixMilterSettings getServerSettings(int index) {
		IServerDesc serverDesc = getServer(index);
		ServersTableItemDesc serversTableItemDesc = servers.get(serverDesc);
		return (serversTableItemDesc == null)? null : serversTableItemDesc.getSettings();
	}
	
	/**
	 * Copies the keys into a new collection, so later map changes don't alter the result.
	 */
	public IServerDescCollection getServersDesc() {
		var desc = new ServerDescCollection(); 
		desc.addAll(servers.keySet());
		return desc;
	}

	private static class ServerDescComparator implements Comparator<IServerDesc>	{
		
		@Override
		public int compare(IServerDesc lhs, IServerDesc rhs) {
			int result = lhs.getAddress().compareToIgnoreCase(rhs.getAddress());
			if (result != 0) return result;
			// With the same address ignoring case, the ports decide: port 25 sorts before port
			// 587, and equal ports make the keys equal.
			return Integer.compare(lhs.getPort(), rhs.getPort());
		}
		
	}

	public boolean isServerPresent(IServerDesc serverDesc) {
		// True only once settings are stored; a server added by addServer but never updated
		// returns false.
		return servers.get(serverDesc) != null;
	}
	
}
