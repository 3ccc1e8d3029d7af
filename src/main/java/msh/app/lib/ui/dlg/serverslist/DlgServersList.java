/*
 * Shows an editable list of server descriptions in a dialog and reports back the edited list, the
 * servers removed from it, and the server chosen to connect to. A caller fills the table with
 * setServers. After the dialog closes with OK, Yes (from Connect) or Cancel, the caller can read
 * getServers, getRemovedServers and getConnectToServer. Add and Edit open
 * DlgAddServerWithCredentials and write its result into the table, while Remove moves the selected
 * row into removedServers. Every selection change and every list edit goes through
 * updateControlsState, which keeps Edit, Remove and Connect usable only for a single row that is
 * not marked connected.
 */
package msh.app.lib.ui.dlg.serverslist;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import msh.app.lib.ui.dlg.DlgAddServerWithCredentials;
import msh.lib.base.ServerDescCollection;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IServerDesc;
import msh.lib.base.iface.IServerDescCollection;
import msh.lib.base.iface.IUIEnvContext;
import msh.lib.base.iface.IUIMessageHandler;
import msh.lib.ui.WindowPersistState;
import msh.lib.ui.dlg.DialogResult;
import msh.lib.ui.dlg.DlgBase;
import msh.lib.ui.dlg.DlgMshException;

public class DlgServersList extends DlgBase {

	private JButton wndButtonConnect;

	private JLabel wndLabelDescription;

	/**
	 * Source of IUIEnvContext, whose main frame owns the child dialogs, and of IUIMessageHandler.
	 * It is also passed on to child dialogs, error dialogs and WindowPersistState.
	 */
	private final IContext ctx;

	private ServersListTable wndTableServers;

	private JButton wndButtonAdd;

	private JButton wndButtonEdit;

	private JButton wndButtonRemove;

	/**
	 * Moves the selected server out of the table and into removedServers, so the caller can learn
	 * what was deleted and not only what remains.
	 */
	private final class ButtonRemoveAction implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				int selectedRow;
				selectedRow = wndTableServers.getSelectedRow();
				IServerDesc serverAt = wndTableServers.getServerAt(selectedRow);

				// Guards the case where the table yields no server for the selected row index,
				// which JTable reports as -1 when nothing is selected.
				if (serverAt == null)
					return;

				// A server added and then removed in the same session is recorded here too.
				removedServers.add(serverAt);

				wndTableServers.removeServerAt(selectedRow);

				updateControlsState();
			} catch (Exception ex) {
				DlgMshException.showDialog(ctx, ex);
			}
		}
	}

	private final class ButtonEditAction implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			DlgAddServerWithCredentials dlg = null;
			try {
				// Without a UI environment there is no owner frame for the child dialog, so the
				// action throws, and the catch below shows the error in a dialog.
				IUIEnvContext env = (IUIEnvContext) ctx.get(IUIEnvContext.class);
				if (env == null)
					throw new UnsupportedOperationException("PROVIDE VALID IUIENVCONTEXT!");

				int selectedRow = wndTableServers.getSelectedRow();
				IServerDesc serverAt = wndTableServers.getServerAt(selectedRow);

				if (serverAt == null)
					return;

				dlg = new DlgAddServerWithCredentials(env.getMainFrame(), ctx, 1099);
				dlg.setServerDesc(serverAt);
				// Any result other than OK leaves the row untouched.
				if (dlg.showDialog() != DialogResult.OK)
					return;

				IServerDesc desc = dlg.getServerDesc();

				wndTableServers.setServerAt(selectedRow, desc);

				updateControlsState();
			} catch (Exception ex) {
				DlgMshException.showDialog(ctx, ex);
			}
		}
	}

	/**
	 * Adds the description from a fresh DlgAddServerWithCredentials, refusing one that
	 * ServersListTable.contains already reports as present.
	 */
	private final class ButtonAddAction implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			DlgAddServerWithCredentials dlg = null;
			try {
				IUIEnvContext env = (IUIEnvContext) ctx.get(IUIEnvContext.class);
				if (env == null)
					throw new UnsupportedOperationException("PROVIDE VALID IUIENVCONTEXT!");

				dlg = new DlgAddServerWithCredentials(env.getMainFrame(), ctx, 1099);
				if (dlg.showDialog() != DialogResult.OK)
					return;
				IServerDesc desc = dlg.getServerDesc();
				if (wndTableServers.contains(desc)) {
					ctx.getAs(IUIMessageHandler.class).showInformationMessage("Can't add server, already on the list.");
					return;
				}

				wndTableServers.addServer(desc);

				updateControlsState();
			} catch (Exception ex) {
				DlgMshException.showDialog(ctx, ex);
			}
		}
	}

	/**
	 * Accumulates every server removed through the Remove button during this dialog's life;
	 * getRemovedServers hands out this same collection.
	 */
	private IServerDescCollection removedServers = new ServerDescCollection();

	/**
	 * Create the dialog.
	 */
	public DlgServersList(JFrame owner, IContext ctx) {
		super(owner);
		this.ctx = ctx;

		setMinimumSize(new Dimension(450, 300));
		setPreferredSize(new Dimension(450, 300));
		setTitle("Servers List");
		// Only the position 100,100 survives from this call, because setSize near the end replaces
		// the size. Since Window enlarges any size below the minimum set above, the final size is
		// 450 by 394, not 405 by 394.
		setBounds(100, 100, 324, 232);
		getContentPane().setLayout(new BorderLayout(0, 0));

		wndLabelDescription = new JLabel();
		// This must come after the label is created, since setDlgDescription writes straight into
		// wndLabelDescription.
		setDlgDescription("(description)");
		wndLabelDescription.setOpaque(true);
		wndLabelDescription.setForeground(Color.WHITE);
		wndLabelDescription.setBackground(Color.DARK_GRAY);
		getContentPane().add(wndLabelDescription, BorderLayout.NORTH);

		JPanel centerPanel = new JPanel();
		getContentPane().add(centerPanel, BorderLayout.CENTER);
		centerPanel.setLayout(new BorderLayout(0, 0));

		JPanel buttonsPanel = new JPanel();
		FlowLayout flowLayout = (FlowLayout) buttonsPanel.getLayout();
		flowLayout.setAlignment(FlowLayout.RIGHT);
		centerPanel.add(buttonsPanel, BorderLayout.SOUTH);

		JPanel buttonsGridPanel = new JPanel();
		buttonsPanel.add(buttonsGridPanel);
		// Zero rows and three columns means the grid adds rows as needed; it holds Connect, OK and
		// Cancel in the order they are added below.
		buttonsGridPanel.setLayout(new GridLayout(0, 3, 5, 0));

		wndButtonConnect = new JButton("Connect");
		// Connect closes with DialogResult.Yes, distinct from OK, so the caller can tell a request
		// to connect to the selected server from a plain confirmation of the list.
		wndButtonConnect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					close(DialogResult.Yes);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});
		buttonsGridPanel.add(wndButtonConnect);
		wndButtonConnect.setMaximumSize(new Dimension(0, 0));
		wndButtonConnect.setEnabled(false);

		JButton wndButtonCancel = new JButton("Cancel");
		wndButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					close(DialogResult.Cancel);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});

		JButton wndButtonOK = new JButton("OK");
		wndButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					close(DialogResult.OK);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});
		buttonsGridPanel.add(wndButtonOK);
		buttonsGridPanel.add(wndButtonCancel);
		wndButtonCancel.setMaximumSize(new Dimension(0, 0));

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBorder(null);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		centerPanel.add(scrollPane, BorderLayout.CENTER);

		JPanel serversPanel = new JPanel();
		scrollPane.setViewportView(serversPanel);

		JPanel listPanel = new JPanel();

		JLabel serversListLabel = new JLabel("Servers List:");
		GroupLayout gl_serversPanel = new GroupLayout(serversPanel);
		// listPanel has minimum size 1 and maximum Short.MAX_VALUE in both directions. It
		// therefore takes all the space left after the container gaps and the label, which sits 27
		// pixels below the top.
		gl_serversPanel.setHorizontalGroup(gl_serversPanel.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(gl_serversPanel.createSequentialGroup().addContainerGap()
						.addGroup(gl_serversPanel.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(listPanel, GroupLayout.DEFAULT_SIZE, 1, Short.MAX_VALUE)
								.addComponent(serversListLabel))
						.addContainerGap()));
		gl_serversPanel.setVerticalGroup(gl_serversPanel.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
				gl_serversPanel.createSequentialGroup().addGap(27).addComponent(serversListLabel)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(listPanel, GroupLayout.DEFAULT_SIZE, 1, Short.MAX_VALUE).addContainerGap()));
		listPanel.setLayout(new BorderLayout(0, 0));

		JPanel panel = new JPanel();
		listPanel.add(panel, BorderLayout.EAST);
		panel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

		JPanel panel_1 = new JPanel();
		panel.add(panel_1);
		panel_1.setLayout(new GridLayout(3, 1, 0, 5));

		wndButtonAdd = new JButton("Add...");
		wndButtonAdd.addActionListener(new ButtonAddAction());
		panel_1.add(wndButtonAdd);
		wndButtonAdd.setMnemonic('a');

		wndButtonEdit = new JButton("Edit...");
		wndButtonEdit.addActionListener(new ButtonEditAction());
		panel_1.add(wndButtonEdit);
		wndButtonEdit.setMnemonic('e');

		wndButtonRemove = new JButton("Remove");
		wndButtonRemove.addActionListener(new ButtonRemoveAction());
		panel_1.add(wndButtonRemove);
		wndButtonRemove.setMnemonic('r');

		JScrollPane scrollPane_1 = new JScrollPane();
		listPanel.add(scrollPane_1, BorderLayout.CENTER);

		wndTableServers = new ServersListTable();
		// Each selection change re-evaluates the row-dependent buttons so they follow the current
		// selection.
		wndTableServers.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				updateControlsState();
			}
		});
		scrollPane_1.setViewportView(wndTableServers);
		serversPanel.setLayout(gl_serversPanel);
		setSize(new Dimension(405, 394));
		// Enter triggers Connect, but only while updateControlsState has it enabled.
		this.getRootPane().setDefaultButton(wndButtonConnect);

		new WindowPersistState(ctx, this);

		// This runs before any row can be selected, so the dialog opens with Edit, Remove and
		// Connect disabled.
		updateControlsState();
	}

	/**
	 * Updates buttons enabled state depending on selection. Valid selection is: only one row selected.
	 */
	private void updateControlsState() {
		try {
			// Exactly one selected row is required; zero or several rows disable all three
			// buttons.
			boolean enableButton = wndTableServers.getSelectedRowCount() == 1;

			if (enableButton) {
				int selectedRow = wndTableServers.getSelectedRow();
				IServerDesc desc = wndTableServers.getServerAt(selectedRow);
				// The server's custom value is read as a Boolean connected flag. True disables the
				// buttons, while null or false leaves them enabled. Any exception here, such as
				// from another value type, is caught below and leaves the buttons as they were.
				Boolean isConnected = (Boolean) desc.getCustomValue();
				if (isConnected != null && isConnected) {
					enableButton = false;
				}
			}

			wndButtonEdit.setEnabled(enableButton);
			wndButtonRemove.setEnabled(enableButton);
			wndButtonConnect.setEnabled(enableButton);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setDlgDescription(String desc) {
		// Wraps the text in a one-cell HTML table with 5-pixel padding so the JLabel shows it with
		// a margin. The text is inserted unescaped, so any markup in it is interpreted.
		String text = String.format("<html><table cellpadding=5><tr><td>%s</td></tr></table></html>", desc);
		wndLabelDescription.setText(text);
	}

	public IServerDescCollection getServers() {
		return wndTableServers.getServers();
	}

	public void setServers(IServerDescCollection servers) {
		wndTableServers.setServers(servers);
	}

	/**
	 * Returns the description at the selected row. The Connect button, which closes with Yes, is
	 * enabled only while exactly one row is selected.
	 */
	public IServerDesc getConnectToServer() {
		int selectedRow = wndTableServers.getSelectedRow();
		return wndTableServers.getServerAt(selectedRow);
	}

	/**
	 * Returns the field itself rather than a copy, so removals made later in the same dialog show
	 * up in it.
	 */
	public IServerDescCollection getRemovedServers() {
		return removedServers;
	}
}
