/*
 * JTable that owns a fixed ServersTableModel and forwards server add, update, remove and lookup
 * calls to it by row index. Only one row can be selected, which the panel's getSelectedRow-based
 * actions depend on. One renderer draws all four columns, and the column header can be neither
 * reordered nor clicked, so column indexes stay where the setup puts them.
 */
package msh.app.lib.ui.panel.content.servers;

import java.awt.Dimension;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import msh.app.lib.settings.GetServerSettingsResponse;
import msh.app.lib.settings.IServerSettings;
import msh.lib.base.iface.IServerDesc;

public class ServersTable extends JTable {

	private static final long serialVersionUID = -7332367518049237871L;

	/**
	 * Created with the table and final, so getTableModel returns the model this table was given in
	 * its constructor.
	 */
	private final ServersTableModel model = new ServersTableModel();

	public ServersTable() {
		super();

		// The model must be set before the column setup below, because the columns come from it; a
		// model with fewer than four columns would make getColumn(3) throw.
		this.setModel(this.model);

		this.setBorder(null);
		this.setShowGrid(false);        
		this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);        
		this.setIntercellSpacing(new Dimension(0, 0)); 
		this.setRowHeight(30);
		this.setFillsViewportHeight(true);
		this.setFocusable(true);

		this.getTableHeader().setReorderingAllowed(false);
		this.getTableHeader().setEnabled(false);

		ServersTableCellRenderer renderer = new ServersTableCellRenderer();

		this.getColumnModel().getColumn(0).setCellRenderer(renderer);

		// Column 3 is fixed at 50 pixels by giving it the same minimum, maximum and preferred
		// width.
		this.getColumnModel().getColumn(3).setMinWidth(50);
		this.getColumnModel().getColumn(3).setMaxWidth(50);
		this.getColumnModel().getColumn(3).setPreferredWidth(50);
		this.getColumnModel().getColumn(3).setCellRenderer(renderer);

		this.getColumnModel().getColumn(1).setCellRenderer(renderer);
		this.getColumnModel().getColumn(2).setCellRenderer(renderer);

	}

	/**
	 * Adds server
	 * 
	 * @param server IServerDesc - must not be null
	 * @throws Exception
	 */
	public void addServer(IServerDesc server) throws Exception {
		this.model.addServer(server);
	}

	public void updateServer(GetServerSettingsResponse getServerSettingsResponse) {
		this.model.updateServer(getServerSettingsResponse);
	}

	public void removeServer(int index) {
		this.model.removeServer(index);
	}
	
	public Map<IServerDesc, ServersTableItemDesc> getServersSettings() {
		return this.model.getServersSettings();
	}

	public IServerDesc getServerDesc(int index) {
		return this.model.getServer(index);
	}

	public IServerSettings getServerSettings(int index) {
		return this.model.getServerSettings(index);
	}

	public ServersTableModel getTableModel() {
		return this.model;
	}
}
