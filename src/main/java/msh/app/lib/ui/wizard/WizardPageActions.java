/*
 * Lets the user build and order a list of action descriptions: a table over
 * WizardPageActionsTableModel shows the list, and buttons plus a right-click menu add, edit,
 * remove and reorder rows. Callers fill the Add popup with addActionDescMenuPosition,
 * addActionDescCollectionMenuPosition and addSeparatorMenuPosition. Picking an entry opens a
 * DlgDesc holding the WizardPageActionsFactory panel for a clone of that template, and an OK
 * result is appended to the model. Edit runs the same factory and dialog on the selected row and
 * writes the result back in place. Each selection change recomputes which buttons are enabled, and
 * callers exchange the whole list via getCollection and setCollection.
 */
package msh.app.lib.ui.wizard;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.action.iface.IActionDescCollection;
import msh.app.lib.req.iface.IDescDisplayable;
import msh.app.lib.ui.IDescPanel;
import msh.app.lib.ui.dlg.DlgDesc;
import msh.app.lib.ui.wizard.actions.WizardPageActionsTableCellRenderer;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IUIEnvContext;
import msh.lib.base.iface.IUIMessageHandler;
import msh.lib.ui.MshIcon;
import msh.lib.ui.WaitCursor;
import msh.lib.ui.dlg.DialogResult;
import msh.lib.ui.dlg.DlgMshException;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;

public class WizardPageActions extends JPanel implements IWizardPage {
	private static final long serialVersionUID = 4447777114669327503L;

	private JTable wndTable;

	private WizardPageActionsTableModel tableModel;

	private JButton wndButtonEdit;
	private JButton wndButtonRemove;
	// popup menu for adding new actions
	private JPopupMenu thisActionsPopupMenu = new JPopupMenu();

	/**
	 * Used to look up IUIEnvContext for dialog owners and the application name, and passed on to
	 * the model, the factory and the error dialogs.
	 */
	private IContext context;
	private String pageName;
	private JButton wndButtonMoveDown;
	private JButton wndButtonMoveUp;

	public WizardPageActions(IContext context, String pageName) {
		this.context = context;
		this.pageName = pageName;

		// configure size
		setMinimumSize(new Dimension(250, 250));
		setSize(new Dimension(573, 373));

		// //////////////////////////////////////////////////////////////
		JButton btnAdd = new JButton("Add");
		// The down-arrow icon shows that this button opens a menu instead of acting at once.
		btnAdd.setIcon(MshIcon.ARROW_DOWN_MENU);
		btnAdd.setMnemonic('A');
		btnAdd.addActionListener(new ButtonAddActionListener());

		// //////////////////////////////////////////////////////////////
		wndButtonEdit = new JButton("Edit...");
		wndButtonEdit.setMnemonic('E');
		wndButtonEdit.addActionListener(new ButtonEditActionListener());

		// //////////////////////////////////////////////////////////////
		wndButtonRemove = new JButton("Remove");
		wndButtonRemove.setMnemonic('R');
		wndButtonRemove.addActionListener(new ButtonRemoveActionListener());

		// //////////////////////////////////////////////////////////////
		JScrollPane scrollPaneReq = new JScrollPane();

		// //////////////////////////////////////////////////////////////
		wndButtonMoveUp = new JButton("Move Up");
		// One listener class serves both directions; the flag decides whether the row moves to its
		// index minus one or plus one.
		wndButtonMoveUp.addActionListener(new ButtonMoveUpDownActionListener(true));
		
		wndButtonMoveDown = new JButton("Move Down");
		wndButtonMoveDown.addActionListener(new ButtonMoveUpDownActionListener(false));
		
		// //////////////////////////////////////////////////////////////
		GroupLayout groupLayout = new GroupLayout(this);
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(scrollPaneReq, GroupLayout.DEFAULT_SIZE, 553, Short.MAX_VALUE)
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(btnAdd)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(wndButtonEdit)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(wndButtonRemove)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(wndButtonMoveUp)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(wndButtonMoveDown)))
					.addContainerGap())
		);
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
						.addComponent(btnAdd)
						.addComponent(wndButtonEdit)
						.addComponent(wndButtonRemove)
						.addComponent(wndButtonMoveUp)
						.addComponent(wndButtonMoveDown))
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addComponent(scrollPaneReq, GroupLayout.DEFAULT_SIZE, 317, Short.MAX_VALUE)
					.addContainerGap())
		);

		// The model is created before the table so the table takes its columns from it; the column
		// settings below reach indexes 0 and 1, so the model must supply at least two columns.
		tableModel = new WizardPageActionsTableModel(context);
		wndTable = new JTable(tableModel);
		wndTable.addMouseListener(new TableMouseListener());
		wndTable.getSelectionModel().addListSelectionListener(new TableSelectionListener());
		wndTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		wndTable.setRowHeight(30);

		wndTable.getTableHeader().setReorderingAllowed(false);
		wndTable.getTableHeader().setEnabled(false);

		// Setting min, max and preferred width all to 200 pins the first column at 200 pixels, so
		// resizing the panel changes only the second column.
		wndTable.getColumnModel().getColumn(0).setMinWidth(200);
		wndTable.getColumnModel().getColumn(0).setMaxWidth(200);
		wndTable.getColumnModel().getColumn(0).setPreferredWidth(200);

		// One renderer instance draws both columns.
		WizardPageActionsTableCellRenderer cellRenderer = new WizardPageActionsTableCellRenderer();

		wndTable.getColumnModel().getColumn(0).setCellRenderer(cellRenderer);
		wndTable.getColumnModel().getColumn(1).setCellRenderer(cellRenderer);

		wndTable.setFocusable(true);
		wndTable.setIntercellSpacing(new Dimension(0, 0));
		wndTable.setShowGrid(false);
		// Filling the viewport height makes the empty area below the last row part of the table,
		// so a click there reaches TableMouseListener, which then clears the selection.
		wndTable.setFillsViewportHeight(true);
		scrollPaneReq.setViewportView(wndTable);

		this.setLayout(groupLayout);
		// Runs last because it reads the table and sets all four edit, remove and move buttons,
		// which must all exist by now; with an empty table and no selection it disables all four.
		updateControlsState();

	}

	///////////////////////////////////////////////////////////////////
	// private and helper methods
	///////////////////////////////////////////////////////////////////

	private final class ButtonMoveUpDownActionListener implements ActionListener {
		private boolean moveUp;

		public ButtonMoveUpDownActionListener(boolean moveUp) {
			this.moveUp = moveUp;
		}
		
		@Override
		public void actionPerformed(ActionEvent ev) {
			try {
				// Removes the row and reinserts it one place higher or lower, then selects it
				// again; for example, moving up from row 2 removes it, inserts it at 1 and selects
				// row 1. The enable rules in updateControlsState and createContextMenu keep Move
				// Up off on the first row and Move Down off on the last row.
				int selectedRow = wndTable.getSelectedRow();
				IActionDesc item = tableModel.getItem(selectedRow);
				tableModel.removeItem(selectedRow);
				if(this.moveUp == true) {
					selectedRow--;
				} else {
					selectedRow++;
				}
				tableModel.addItem(selectedRow, item);
				wndTable.changeSelection(selectedRow, 0, true, false);
			} catch (Exception ex) {
				DlgMshException.showDialog(context, ex);
			}
		}
	}
	
	private void updateControlsState() {
		// Edit and Remove need any selection; Move Up is also off on row 0 and Move Down on the
		// last row, so with three rows and row 2 selected Move Down is disabled. With nothing
		// selected, getSelectedRow is -1 and all four stay off.
		int selectedRow = wndTable.getSelectedRow();
		boolean enableButtonEdit = wndTable.getSelectedRowCount() > 0;
		boolean enableButtonRemove = wndTable.getSelectedRowCount() > 0;
		boolean enableButtonUp = selectedRow == 0 ? false : enableButtonEdit;
		boolean enableButtonDown = selectedRow == wndTable.getRowCount() - 1 ? false : enableButtonEdit;

		wndButtonEdit.setEnabled(enableButtonEdit);
		wndButtonRemove.setEnabled(enableButtonRemove);
		wndButtonMoveUp.setEnabled(enableButtonUp);
		wndButtonMoveDown.setEnabled(enableButtonDown);
	}

	///////////////////////////////////////////////////////////////////
	// user action handlers
	///////////////////////////////////////////////////////////////////

	private final class ButtonAddActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent ev) {
			JButton button = (JButton) ev.getSource();
			try {
				// Shows the menu at the button's left edge, directly below it, because the y
				// offset equals the button height.
				thisActionsPopupMenu.show(button, 0, button.getHeight());
			} catch (Exception ex) {
				DlgMshException.showDialog(context, ex);
			}
		}
	}

	///////////////////////////////////////////////////////////////////

	private final class MenuItemActionsAction implements ActionListener {
		/**
		 * The template this menu entry stands for; the click handler hands the panel only a clone
		 * of it, so repeated picks of the same entry start from the same template.
		 */
		private IActionDesc desc = null;

		public MenuItemActionsAction(IActionDesc req) {
			desc = req;
		}

		@Override
		public void actionPerformed(ActionEvent ev) {

			IUIEnvContext env = context.get(IUIEnvContext.class);
			JMenuItem mi = (JMenuItem) ev.getSource();
			DlgDesc<IActionDesc> dlg = null;

			try {
				WaitCursor.show(mi);
				IDescPanel<IActionDesc> panel = WizardPageActionsFactory.getPanel(context, (IActionDesc) desc.clone());
				if (panel == null)
					throw new UnsupportedOperationException("[INTERNALL ERROR] Factory cannot create panel.");

				dlg = new DlgDesc<>(context, env.getMainFrame(), panel);
				// Cancel or close leaves the table unchanged, and the finally block still disposes
				// the dialog and restores the cursor.
				if (dlg.showDialog() != DialogResult.OK) {
					return;
				}
				IActionDesc result = dlg.getResult();
				tableModel.addItem(result);
				// Selects the appended row, which is the last index after addItem; for example,
				// index 3 when three rows existed before.
				wndTable.changeSelection(tableModel.getRowCount() - 1, 0, true, false);

			} catch (Exception ex) {
				DlgMshException.showDialog(context, ex, "Failed to open requirements window.");
			} finally {
				// dlg is still null if the factory call or the dialog construction threw, so only
				// a dialog that was built gets disposed.
				if (dlg != null)
					dlg.dispose();
				WaitCursor.hide();
			}
		}

	}

	///////////////////////////////////////////////////////////////////

	private final class ButtonEditActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			DlgDesc<IActionDesc> dlg = null;

			try {
				// A double-click also lands here with a null event, which works because the event
				// is never read; the guard limits editing to exactly one selected row.
				if (wndTable.getSelectedRowCount() != 1)
					return;

				WaitCursor.show(wndButtonEdit);

				IUIEnvContext env = context.get(IUIEnvContext.class);
				if (env == null)
					throw new UnsupportedOperationException("PROVIDE VALID IUIENVCONTEXT!");

				int selectedRow = wndTable.getSelectedRow();
				IActionDesc req = tableModel.getItem(selectedRow);

				// Unlike adding, the panel receives the row's own description object rather than a
				// clone, and the model is updated through setItem with the dialog's result.
				IDescPanel<IActionDesc> item = WizardPageActionsFactory.getPanel(context, req);
				dlg = new DlgDesc<>(context, env.getMainFrame(), item);
				if (dlg.showDialog() != DialogResult.OK)
					return;

				IActionDesc result = dlg.getResult();
				tableModel.setItem(selectedRow, result);
				wndTable.changeSelection(selectedRow, 0, true, false);

			} catch (Exception ex) {
				DlgMshException.showDialog(context, ex);
			} finally {
				if (dlg != null)
					dlg.dispose();
				WaitCursor.hide();
			}

		}
	}

	///////////////////////////////////////////////////////////////////

	private final class ButtonRemoveActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			try {

				IUIEnvContext env = context.get(IUIEnvContext.class);
				// showConfirmDialog returns 0 for Yes, which is JOptionPane.YES_OPTION, so No or
				// closing the dialog returns without removing anything.
				int option = JOptionPane.showConfirmDialog(env.getMainFrame(),
					"Are you sure you want to remove selected element?", env.getAppName(), JOptionPane.YES_NO_OPTION);
				if (0 != option)
					return;

				int selectedRow = wndTable.getSelectedRow();
				tableModel.removeItem(selectedRow);

				// try to select next row
				int newSelectedRow = selectedRow >= tableModel.getRowCount() ? tableModel.getRowCount() - 1
					: selectedRow;
				// Keeps the same index selected so the following row takes its place, or falls
				// back to the new last row; for example, removing index 2 of three rows leaves two
				// rows, so index 1 is selected.
				wndTable.changeSelection(newSelectedRow, 0, true, false);

			} catch (Exception ex) {
				DlgMshException.showDialog(context, ex, "Failed to remove recipient.");
			}
		}
	}

	///////////////////////////////////////////////////////////////////

	private final class TableMouseListener extends MouseAdapter {
		@Override
		public void mouseClicked(MouseEvent ev) {
			try {

				// Only double-clicks open the editor. A fresh edit listener acts on the row that
				// the preceding press and release already selected.
				if (ev.getClickCount() != 2) {
					return;
				}

				ButtonEditActionListener edit = new ButtonEditActionListener();
				edit.actionPerformed(null);
			} catch (Exception ex) {
				DlgMshException.showDialog(context, ex);
			}
		}

		@Override
		public void mousePressed(MouseEvent ev) {
			// Platforms differ on whether a press or a release is the popup trigger, so a
			// triggering press runs the same code as a release.
			if (ev.isPopupTrigger()) {
				mouseReleased(ev);
			}
		}

		@Override
		public void mouseReleased(MouseEvent ev) {
			try {
				JTable table = (JTable) ev.getSource();
				// rowAtPoint gives -1 outside any row. Right-clicking a row selects it first, so
				// the context menu's actions, which read the table selection, work on that row;
				// clicking empty space clears the selection.
				int row = table.rowAtPoint(ev.getPoint());

				if (row >= 0 && row < table.getRowCount()) {
					table.setRowSelectionInterval(row, row);
				} else {
					table.clearSelection();
				}

				if (ev.isPopupTrigger()) {
					JPopupMenu popup = createContextMenu(row);
					popup.show(table, ev.getX(), ev.getY());
				}

			} catch (Exception ex) {
				context.get(IUIMessageHandler.class).showException(ex);
			}

		}
	}

	///////////////////////////////////////////////////////////////////

	private JPopupMenu createContextMenu(int row) {
		// A row of -1 (a click below the rows) disables all four entries. Edit is also disabled
		// for an IDescDisplayable description whose isEditable is false, while descriptions of
		// other types count as editable.
		boolean selected = row != -1;
		boolean editable = true;
		if (selected) {
			IActionDesc actionDesc = tableModel.getItem(row);
			if (actionDesc instanceof IDescDisplayable disp) {
				editable = disp.isEditable();
			}
		}

		JPopupMenu popup = new JPopupMenu();
		JMenuItem mi = new JMenuItem("Edit...");
		// Each entry gets a new listener instance that works on the table selection, which
		// mouseReleased set to this row before showing the menu.
		mi.addActionListener(new ButtonEditActionListener());
		mi.setEnabled(selected && editable);
		popup.add(mi);

		mi = new JMenuItem("Remove");
		mi.addActionListener(new ButtonRemoveActionListener());
		mi.setEnabled(selected);
		popup.add(mi);

		// The same end-of-list rule as updateControlsState, applied to the clicked row instead of
		// the current selection.
		boolean enableMoveUp = row == 0 ? false : selected;
		boolean enableMoveDown = row == wndTable.getRowCount() - 1 ? false : selected;

		mi = new JMenuItem("Move Up");
		mi.addActionListener(new ButtonMoveUpDownActionListener(true));
		mi.setEnabled(enableMoveUp);
		popup.add(mi);

		mi = new JMenuItem("Move Down");
		mi.addActionListener(new ButtonMoveUpDownActionListener(false));
		mi.setEnabled(enableMoveDown);
		popup.add(mi);

		return popup;
	}

	///////////////////////////////////////////////////////////////////

	private final class TableSelectionListener implements ListSelectionListener {
		@Override
		public void valueChanged(ListSelectionEvent ev) {
			try {
				// Keeps the buttons in step with every selection change, including those made by
				// changeSelection after add, edit, remove and move.
				updateControlsState();
			} catch (Exception e) {
			}
		}
	}

	///////////////////////////////////////////////////////////////////

	@Override
	public String getWizardPageName() {
		return pageName;
	}

	/**
	 * Nothing to copy here, since each change is written to the table model as soon as its dialog
	 * returns OK, and getCollection reads the list from there.
	 */
	@Override
	public void apply() {
		// do nothing
	}

	/**
	 * Delegates to the model, so the returned list reflects every add, edit, remove and move made
	 * so far.
	 */
	public IActionDescCollection getCollection() {
		return tableModel.getCollection();
	}

	public void setCollection(IActionDescCollection col) {
		tableModel.setCollection(col);
	}

	/**
	 * Adds one top-level Add entry labelled with the display name plus an ellipsis, or
	 * "(unknown)..." for descriptions that are not IDescDisplayable; desc becomes the template
	 * that the entry clones on each click.
	 */
	public void addActionDescMenuPosition(IActionDesc desc) {
		String name = "(unknown)";
		if (desc instanceof IDescDisplayable) {
			IDescDisplayable dispDesc = (IDescDisplayable) desc;
			name = dispDesc.getDisplayName();
		}

		JMenuItem mi = new JMenuItem(String.format("%s...", name));
		mi.addActionListener(new MenuItemActionsAction(desc));
		thisActionsPopupMenu.add(mi);
	}

	/**
	 * Entries appear in call order, so a separator goes between the calls that add the groups it
	 * divides.
	 */
	public void addSeparatorMenuPosition() {
		thisActionsPopupMenu.add(new JSeparator());
	}

	public void setDescription(String text) {
	}

	///////////////////////////////////////////////////////////////////////////////////////////

	public void addActionDescCollectionMenuPosition(String menuName, IActionDescCollection col) {
		// Groups a whole collection under one submenu named menuName, and an empty collection
		// still adds an empty submenu. Unlike the single-entry method, the fallback label here is
		// "(unknown name)".
		JMenu menu = new JMenu(menuName);
		for (IActionDesc action : col) {
			String name = "(unknown name)";
			if (action instanceof IDescDisplayable) {
				IDescDisplayable dispDesc = (IDescDisplayable) action;
				name = dispDesc.getDisplayName();
			}

			JMenuItem mi = new JMenuItem(String.format("%s...", name));
			mi.addActionListener(new MenuItemActionsAction(action));
			menu.add(mi);
		}
		thisActionsPopupMenu.add(menu);
	}

	///////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public OnlineHelpUrl getHelpUrl() {
		return OnlineHelpUrl.POLICY_RULES_WIZARD_ACTIONS;
	}

	@Override
	public boolean isAdvanced() {
		return false;
	}

	@Override
	public boolean beforeApply() {
		// This page never blocks the wizard from applying.
		return true;
	}
}
