package msh.app.lib.ui.panel.content.servers;

import java.util.Comparator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.table.AbstractTableModel;

import lombok.Getter;
import lombok.Setter;

import msh.app.lib.license.iface.ILicense;
import msh.app.lib.settings.GetServerSettingsResponse;
import msh.app.lib.settings.IServerSettings;
import msh.app.lib.ui.panel.content.license.LicenseDisplayFormatter;
import msh.lib.base.ServerDesc;
import msh.lib.base.ServerDescCollection;
import msh.lib.base.exceptions.MshException;
import msh.lib.base.helpers.StringHelper;
import msh.lib.base.iface.IServerDesc;
import msh.lib.base.iface.IServerDescCollection;
import msh.lib.ui.panel.datareq.EnumRequestType;

/**
 * table model for the Servers panels
 */
public class ServersTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 8966859949637816873L;
	
    public static final int COL_SERVER_NAME = 0;
    public static final int COL_LICENSE_ID = 1;
    public static final int COL_LICENSE_TYPE = 2;
    public static final int COL_TCP_PORT = 3;
    public static final int COL_COUNT = 4;
    
    /* properties */
	private final TreeMap<IServerDesc, ServersTableItemDesc> servers = new TreeMap<>(new ServerDescComparator());
	@Getter @Setter private boolean dirtySettings = false;

	/**
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	@Override
	public int getColumnCount() { return COL_COUNT; }

	/**
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	@Override
	public int getRowCount() { return servers.size(); }

	/**
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
	@Override
	public String getColumnName(int column) {
		return switch (column) {
			case COL_SERVER_NAME -> "Server address";
			case COL_LICENSE_ID -> "License Id";
			case COL_LICENSE_TYPE -> "License type";
			case COL_TCP_PORT -> "Port";
			default -> super.getColumnName(column);
		};
	}

	/**
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	@Override
	public Object getValueAt(int row, int col) {
		// Rows follow the comparator's key order, so row n is the n-th entry; this walks the map
		// on every call.
		Map.Entry<IServerDesc, ServersTableItemDesc> _entry = servers.entrySet().stream()
				.skip(row)
				.findFirst()
				.orElseThrow(() -> new IndexOutOfBoundsException("Row " + row + " does not exist"));
		
		IServerDesc _serverDesc = _entry.getKey();
		ServersTableItemDesc _tableItemDesc = _entry.getValue();
		
		return switch (col) {
			case COL_TCP_PORT ->
				String.format("%d", _serverDesc.getPort());
			// Servers added but not yet updated have a null item, so the license columns render
			// empty rather than failing.
			case COL_LICENSE_TYPE ->
				Optional.ofNullable(_tableItemDesc)
					.map(ServersTableItemDesc::license)
					.map(LicenseDisplayFormatter::formatLicenseType)
					.map(t -> "<html>" + t + "</html>")
					.orElse(null);
			case COL_LICENSE_ID ->
				Optional.ofNullable(_tableItemDesc)
					.map(ServersTableItemDesc::license)
					.map(ILicense::getLicenseId)
					.orElse(null);
			case COL_SERVER_NAME ->
				_serverDesc.getAddress();
			default -> null;
		};
	}
	
	/**
	 * Adds new server description
	 * @param desc
	 */
	public void addServer(IServerDesc desc) {
		// Registers the server with no settings yet; if the same address and port is already
		// present, its existing data is discarded.
		servers.put(desc, null);
		fireTableDataChanged();
	}

	/**
	 * Gets error message text  
	 * @param response
	 * @return
	 */
	private static String getErrorMessage(GetServerSettingsResponse response) {
		MshException exception = response.getException();
		// Prefers the cause's message when one exists, since the wrapping exception's own message
		// is usually less specific.
		String message = Optional.ofNullable(exception.getCause())
				.map(Throwable::getMessage)
				.orElse(exception.getMessage());
		
		return "%s\n\n%s".formatted(message, exception.getStackTraceString());
	}
	
	/**
	 * Updates server data
	 * @param response
	 */
	public void updateServer(GetServerSettingsResponse response) {
		String status = (response.getType() == EnumRequestType.ERROR)
			? getErrorMessage(response)
			: "Connected.";
		
		// Replaces any entry whose address and port compare equal, so an update for a known server
		// overwrites its row in place.
		servers.put(
			response.getServerDesc(),
			new ServersTableItemDesc(response.getSettings(), response.getLicense(), status));

		fireTableDataChanged();
	}
	
	/**
	 * Gets servers map
	 * @return
	 */
	public Map<IServerDesc, ServersTableItemDesc> getServersSettings() { return servers; }
	
	/**
	 * Removes given server 
	 * @param index
	 */
	public void removeServer(int index) {
		Set<IServerDesc> _servers = servers.keySet();
		// The key order matches getValueAt, so a view row index maps to the same server here. The
		// array is typed ServerDesc, so keys of another IServerDesc type would fail on copy.
		IServerDesc[] _array = _servers.toArray(new ServerDesc[0]);
		IServerDesc _serverDesc = _array[index];
		servers.remove(_serverDesc);
		fireTableDataChanged();
	}

	/**
	 * Gets selected server descriptor
	 * @param index
	 * @return
	 */
	public IServerDesc getServer(int index) {
		Set<IServerDesc> _servers = servers.keySet();
		IServerDesc[] _array = _servers.toArray(new ServerDesc[0]);
		IServerDesc _serverDesc = _array[index];
		return _serverDesc;
	}
	
	/**
	 * Gets typed settings (for the selected server) 
	 * @param rowIndex
	 * @return
	 */
	public IServerSettings getServerSettings(int rowIndex) {
		IServerDesc _server = getServer(rowIndex);
		ServersTableItemDesc _tableItemDesc = servers.get(_server);
		return (_tableItemDesc == null) ? null : _tableItemDesc.settings();
	}
	
	/**
	 * Gets server connection status (for the selected server)
	 * @param row
	 * @return
	 */
	public String getConnectionStatus(int row) {
		IServerDesc _server = getServer(row);
		ServersTableItemDesc _tableItemDesc = servers.get(_server);
		// A server that was only added, with no response yet, reports "Not connected."
		return (_tableItemDesc == null) ? "Not connected." : _tableItemDesc.status();
	}
	
	/**
	 * Gets server descriptions
	 * @return
	 */
	public IServerDescCollection getServersDesc() {
		ServerDescCollection _list = new ServerDescCollection();
		_list.addAll(servers.keySet());
		return _list;
	}
	
	/**
	 * Updates license for all the servers
	 * @param license
	 */
	public void updateLicenseForAllServers(ILicense license) {
		// Only connected servers get the new license; rows still null stay null, so they keep
		// showing blank license columns.
		servers.replaceAll(
			(key, value) -> (value == null) ? null :
				new ServersTableItemDesc(value.settings(), license, value.status()));
		fireTableDataChanged();
	}	

	/**
	 * Compares two server descriptions.
	 * Descriptions are sorted by server address and port
	 */
	private static class ServerDescComparator implements Comparator<IServerDesc> {
		@Override
		public int compare(IServerDesc arg0, IServerDesc arg1) {
			// Ports decide the order only for the same address, ignoring case. Otherwise the
			// case-insensitive address comparison applies, so "a:1" and "A:1" compare equal and
			// share one map key.
			if (StringHelper.equalsIgnoreCase(arg0.getAddress(), arg1.getAddress())) {
				if (arg0.getPort() < arg1.getPort()) return -1;
				if (arg0.getPort() > arg1.getPort()) return 1;
			}
			return String.CASE_INSENSITIVE_ORDER.compare(arg0.getAddress(), arg1.getAddress());
		}
	}

}
