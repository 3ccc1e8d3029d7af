/*
 * A single-selection Swing table that lists servers with their port and a marker for unsaved
 * settings. It passes every data operation to the one ServersTableModel it creates and owns. Row
 * indexes given to its methods are positions in the model's sorted server order.
 */
package msh.pm.admin.tree.servers;

import java.awt.Dimension;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import msh.app.lib.settings.GetServerSettingsRequest;
import msh.app.lib.settings.IPostfixMilterSettings;
import msh.lib.base.iface.IServerDesc;

public class ServersTable extends JTable {

	private static final long serialVersionUID = -7332367518049237871L;

	/**
	 * Created with the table and installed by the constructor; the getters return this same
	 * instance, so callers work on the rows that are shown.
	 */
	private ServersTableModel model = new ServersTableModel();

	
	public ServersTable() {
		super();
		
		setModel(model);
		setBorder(null);
		setShowGrid(false);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setIntercellSpacing(new Dimension(0,0));
		setRowHeight(20);
		setFillsViewportHeight(true); //resize to view to disable margins at bottom on small amount of rows
		setFocusable(false);
		
		// One renderer instance serves all three columns; it picks its layout from the column
		// index it is given.
		ServersTableCellRenderer renderer = new ServersTableCellRenderer(); 
		getColumnModel().getColumn(ServersTableModel.COL_SERVER_NAME).setCellRenderer(renderer);

		// Equal minimum, maximum and preferred widths pin the port and save columns at 50 pixels,
		// so the name column takes the remaining width.
		getColumnModel().getColumn(ServersTableModel.COL_TCP_PORT).setMinWidth(50);
		getColumnModel().getColumn(ServersTableModel.COL_TCP_PORT).setMaxWidth(50);
		getColumnModel().getColumn(ServersTableModel.COL_TCP_PORT).setPreferredWidth(50);
		getColumnModel().getColumn(ServersTableModel.COL_TCP_PORT).setCellRenderer(renderer);
	
		getColumnModel().getColumn(ServersTableModel.COL_SETTINGS_CHANGED).setMinWidth(50);
		getColumnModel().getColumn(ServersTableModel.COL_SETTINGS_CHANGED).setMaxWidth(50);
		getColumnModel().getColumn(ServersTableModel.COL_SETTINGS_CHANGED).setPreferredWidth(50);
		getColumnModel().getColumn(ServersTableModel.COL_SETTINGS_CHANGED).setCellRenderer(renderer);
	}

	public void addServer(IServerDesc server) throws Exception 
	{
		model.addServer(server);
	}
	
	public void updateServer(GetServerSettingsRequest req) {
		model.updateServer(req);
	}
	
	public void removeServer(int index) {
		model.removeServer(index);
	}
	
	/**
	 * Returns the model's own map rather than a copy, so changes made through it show in the rows
	 * without firing a table change event.
	 */
	public Map<IServerDesc, ServersTableItemDesc> getServersSettings() {
		return model.getServersSettings();
	}
	
	public IServerDesc getServerDesc(int index) { 
		return model.getServer(index);
	}

	public IPostfixMilterSettings getServerSettings(int index) { 
		return model.getServerSettings(index);
	}

	public ServersTableModel getTableModel() {
		return this.model;
	}

	public boolean isServerPresent(IServerDesc serverDesc) {
		return this.model.isServerPresent(serverDesc);
	}
}
