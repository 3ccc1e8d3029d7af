/*
 * Shows and edits a list of requirement descriptions in a table, together with a combo box that
 * says whether all or any of them must be met. Callers first fill the Add popup menu with
 * requirement templates and separators; picking an entry either appends a non-editable requirement
 * as is, or opens a DlgDesc on a clone and appends what the dialog returns. Edit and Remove work
 * on the table selection and can be reached from the buttons, a double click or a context menu,
 * and updateControlsState keeps the buttons in step with that selection. The list lives in
 * tableModel, and getRequirementsCollection writes the combo's choice into it before handing it
 * back. Exceptions raised in the event handlers are passed to the context's IUIMessageHandler.
 */
package msh.app.lib.ui.wizard;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import msh.app.lib.AnyOrAllType;
import msh.app.lib.req.ReqDescCollection;
import msh.app.lib.req.iface.IDescDisplayable;
import msh.app.lib.req.iface.IReqDesc;
import msh.app.lib.req.iface.IReqDescCollection;
import msh.app.lib.ui.IDescPanel;
import msh.app.lib.ui.dlg.DlgDesc;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IUIEnvContext;
import msh.lib.base.iface.IUIMessageHandler;
import msh.lib.ui.MshIcon;
import msh.lib.ui.WaitCursor;
import msh.lib.ui.dlg.DialogResult;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;

public class WizardPageReq extends JPanel implements IWizardPage {

	private static final long serialVersionUID = 6819254952997381146L;
	/**
	 * Passed to getDisplayNameUI for entries inside submenus; top-level entries use getDisplayName
	 * instead.
	 */
	private static final String DISPLAY_NAME_TYPE = "menu";
	/**
	 * Supplies this page's help URL and is also passed to every editor panel that
	 * WizardPageReqFactory builds.
	 */
	private final OnlineHelpUrlsConditionsPack onlineHelpUrlsConditionsPack;

	/**
	 * Owns the requirement collection that is shown in the table; setReqCollection replaces it and
	 * getRequirementsCollection returns it.
	 */
	protected WizardPageReqTableModel tableModel;
	private WizardPageReqTable wndTable;
	private JButton wndButtonEdit;
	private JButton wndButtonRemove;
	/**
	 * Starts empty and is filled only by the add...MenuPosition methods, in call order, so those
	 * calls must come before the user presses Add.
	 */
	private JPopupMenu thisRequirementsPopupMenu;
	private IContext context;
	private String pageName;
	private JComboBox<ComboBoxItem> wndComboBoxType;
	private boolean advanced;
	private JLabel wndLabelAllAny;
	/**
	 * Set together with atLeastOneMessage through setAtLeastOneReq; while false, beforeApply
	 * accepts an empty table.
	 */
	private boolean atLeastOneRequirement;
	private String atLeastOneMessage;

	/**
	 * reqComboText is put into both combo entries, so "condition" gives "All conditions are met"
	 * and "Any condition is met".
	 */
	public WizardPageReq(IContext context, String pageName, String reqLabelText, String reqComboText,
			OnlineHelpUrlsConditionsPack onlineHelpUrlsConditionsPack) {
		atLeastOneRequirement = false;
		thisRequirementsPopupMenu = new JPopupMenu();
		this.context = context;
		this.pageName = pageName;
		this.onlineHelpUrlsConditionsPack = onlineHelpUrlsConditionsPack;
		setMinimumSize(new java.awt.Dimension(250, 250));
		setSize(new java.awt.Dimension(573, 373));

		// Add adds nothing by itself; it only opens the template popup under the button.
		final JButton wndButtonAdd = new JButton("Add");
		wndButtonAdd.setIcon(MshIcon.ARROW_DOWN_MENU);
		wndButtonAdd.setMnemonic('A');
		wndButtonAdd.addActionListener(new ButtonAddActionListener());

		wndButtonEdit = new JButton("Edit...");
		wndButtonEdit.setMnemonic('E');
		wndButtonEdit.addActionListener(new ButtonEditActionListener());

		wndButtonRemove = new JButton("Remove");
		wndButtonRemove.setMnemonic('R');
		wndButtonRemove.addActionListener(new ButtonRemoveActionListener());

		JScrollPane scrollPaneReq = new JScrollPane();
		wndComboBoxType = new JComboBox<ComboBoxItem>();

		wndLabelAllAny = new JLabel(reqLabelText);
		// The 'w' mnemonic is fixed no matter what reqLabelText says; setLabelAllAny replaces both
		// the text and the mnemonic.
		wndLabelAllAny.setDisplayedMnemonic('w');

		GroupLayout groupLayout = new GroupLayout(this);
		groupLayout.setHorizontalGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
				groupLayout.createSequentialGroup().addContainerGap()
						.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(scrollPaneReq, GroupLayout.DEFAULT_SIZE, 553, Short.MAX_VALUE)
								.addGroup(groupLayout.createSequentialGroup().addComponent(wndLabelAllAny)
										.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
										.addComponent(wndComboBoxType, GroupLayout.PREFERRED_SIZE, 204,
												GroupLayout.PREFERRED_SIZE))
								.addGroup(groupLayout.createSequentialGroup().addComponent(wndButtonAdd)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(wndButtonEdit).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(wndButtonRemove)))
						.addContainerGap()));

		groupLayout.setVerticalGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
				groupLayout.createSequentialGroup().addContainerGap()
						.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(wndButtonAdd).addComponent(wndButtonEdit).addComponent(wndButtonRemove))
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(scrollPaneReq, GroupLayout.DEFAULT_SIZE, 282, Short.MAX_VALUE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(wndLabelAllAny).addComponent(wndComboBoxType, GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addContainerGap()));

		// The table must exist before updateControlsState runs at the end of the constructor,
		// because that method reads the table's selection.
		tableModel = new WizardPageReqTableModel();
		wndTable = new WizardPageReqTable(tableModel);
		wndTable.addMouseListener(new TableMouseListener());
		wndTable.getSelectionModel().addListSelectionListener(new TableSelectionListener());
		// Multiple selection lets Remove delete several rows at once, while Edit needs exactly one
		// selected row.
		wndTable.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		scrollPaneReq.setViewportView(wndTable);
		setLayout(groupLayout);

		// ALL is added first, so it is the default selection until setReqCollection picks another
		// value.
		wndComboBoxType.addItem(new ComboBoxItem(AnyOrAllType.ALL, String.format("All %ss are met", reqComboText)));
		wndComboBoxType.addItem(new ComboBoxItem(AnyOrAllType.ANY, String.format("Any %s is met", reqComboText)));

		updateControlsState();
	}

	/**
	 * Edit is enabled only when exactly one row is selected and that row is not an
	 * IDescDisplayable marked non-editable; requirements of other types count as editable. Remove
	 * is enabled when one or more rows are selected.
	 */
	private void updateControlsState() {
		boolean enableButtonEdit = wndTable.getSelectedRowCount() == 1;
		boolean enableButtonRemove = wndTable.getSelectedRowCount() > 0;

		if (enableButtonEdit) {
			final int selectedRow = wndTable.getSelectedRow();
			final IReqDesc req = tableModel.getItem(selectedRow);

			if ((req instanceof IDescDisplayable disp) && !disp.isEditable())
				enableButtonEdit = false;
		}

		wndButtonEdit.setEnabled(enableButtonEdit);
		wndButtonRemove.setEnabled(enableButtonRemove);
	}

	/**
	 * The model's collection must be a ReqDescCollection or the cast throws. The same object the
	 * model holds gets the combo's AnyOrAllType written into it, so the state is only brought up
	 * to date when this method is called.
	 */
	public IReqDescCollection getRequirementsCollection() {
		final ReqDescCollection collection = (ReqDescCollection) tableModel.getCollection();
		final ComboBoxItem item = (ComboBoxItem) wndComboBoxType.getSelectedItem();

		collection.setConditionState(item.getType());

		return collection;
	}

	/**
	 * The unnamed ComboBoxItem serves only as a probe: its equals compares the type alone, so the
	 * combo selects the matching named entry already in its list.
	 */
	public void setReqCollection(IReqDescCollection collection) {
		tableModel.setCollection(collection);

		AnyOrAllType state = collection.getConditionState();
		wndComboBoxType.setSelectedItem(new ComboBoxItem(state));
	}

	public void addSeparatorMenuPosition() {
		this.thisRequirementsPopupMenu.add(new JSeparator());
	}

	/**
	 * Entries that open a dialog get "..." appended, and requirements that are not
	 * IDescDisplayable are shown as "???".
	 */
	public void addReqDescMenuPosition(IReqDesc req) {
		String name = "???";

		if (req instanceof IDescDisplayable disp) {
			name = disp.getDisplayName();

			if (disp.isEditable())
				name += "...";
		}

		final JMenuItem mi = new JMenuItem(name);
		mi.addActionListener(new MenuItemRequirementAction(req));
		this.thisRequirementsPopupMenu.add(mi);
	}

	/**
	 * Adds one submenu holding an entry for each element of col, each labelled through the "menu"
	 * display form.
	 */
	public void addReqDescCollectionMenuPosition(String menuName, IReqDescCollection col) {
		final JMenu menu = new JMenu(menuName);

		for (IReqDesc req : col) {
			String name = "???";

			if (req instanceof IDescDisplayable disp) {
				name = disp.getDisplayNameUI(DISPLAY_NAME_TYPE);

				if (disp.isEditable())
					name += "...";
			}

			JMenuItem mi = new JMenuItem(name);
			mi.addActionListener(new MenuItemRequirementAction(req));
			menu.add(mi);
		}

		this.thisRequirementsPopupMenu.add(menu);
	}

	/**
	 * Lets callers replace the label text and its keyboard mnemonic that were set in the
	 * constructor.
	 */
	public void setLabelAllAny(String label, char shortcut) {
		wndLabelAllAny.setText(label);
		wndLabelAllAny.setDisplayedMnemonic(shortcut);
	}

	/**
	 * Pairs an AnyOrAllType with the text the combo shows through toString; the one-argument
	 * constructor leaves the name null and is used only for lookups.
	 */
	private final class ComboBoxItem {
		private AnyOrAllType type;
		private String name;

		public ComboBoxItem(AnyOrAllType type) {
			this.type = type;
		}

		public ComboBoxItem(AnyOrAllType type, String name) {
			this.type = type;
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}

		public AnyOrAllType getType() {
			return type;
		}

		/**
		 * Two items are equal when their types match, whatever their names; any other object falls
		 * back to identity.
		 */
		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof ComboBoxItem oth))
				return super.equals(obj);

			return this.getType() == oth.getType();
		}
	}

	/**
	 * Re-evaluates the Edit and Remove buttons each time the table selection changes.
	 */
	private final class TableSelectionListener implements ListSelectionListener {

		@Override
		public void valueChanged(ListSelectionEvent ev) {
			try {
				updateControlsState();
			} catch (Exception ex) {
				((IUIMessageHandler) context.get(IUIMessageHandler.class)).showException(ex);
			}

		}

	}

	/**
	 * A double click opens the editor, and the context menu is checked on both press and release.
	 */
	private final class TableMouseListener extends MouseAdapter {
		@Override
		public void mouseClicked(MouseEvent ev) {
			try {
				// Only a click count of exactly 2 opens the editor, so a triple click (count 3)
				// does nothing.
				if (ev.getClickCount() != 2)
					return;

				ButtonEditActionListener edit = new ButtonEditActionListener();
				// Reuses the Edit logic directly; a null event is passed because that listener
				// never reads it.
				edit.actionPerformed(null);

			} catch (Exception ex) {
				((IUIMessageHandler) context.get(IUIMessageHandler.class)).showException(ex);
			}

		}

		@Override
		public void mousePressed(MouseEvent ev) {
			showPopup(ev);
		}

		@Override
		public void mouseReleased(MouseEvent ev) {
			showPopup(ev);
		}

		private void showPopup(MouseEvent ev) {
			try {
				if (!ev.isPopupTrigger())
					return;

				JTable table = (JTable) ev.getSource();

				int row = table.rowAtPoint(ev.getPoint());

				// A click below the last row gives -1, which clears the selection, and
				// createContextMenu then disables both entries.
				if ((row >= 0) && (row < table.getRowCount()))
					table.setRowSelectionInterval(row, row);
				else
					table.clearSelection();

				// isPopupTrigger is checked on press and release, and the menu is shown after the
				// selection has been updated.
				final JPopupMenu popup = createContextMenu(row);

				popup.show(table, ev.getX(), ev.getY());

			} catch (Exception ex) {
				((IUIMessageHandler) context.get(IUIMessageHandler.class)).showException(ex);
			}

		}
	}

	@Override
	public String getWizardPageName() {
		return pageName;
	}

	@Override
	public boolean beforeApply() {
		// Blocks the wizard from moving on while a requirement is required and the table is empty,
		// and shows the configured message.
		if (atLeastOneRequirement && (wndTable.getModel().getRowCount() == 0)) {
			context.getAs(IUIMessageHandler.class).showInformationMessage(atLeastOneMessage);
			return false;
		}

		return true;
	}

	/**
	 * Nothing is stored here; callers read the result through getRequirementsCollection.
	 */
	@Override
	public void apply() {
		/* Nothing to do here. */
	}

	@Override
	public OnlineHelpUrl getHelpUrl() {
		return onlineHelpUrlsConditionsPack.get(WizardPageReq.class);
	}

	@Override
	public boolean isAdvanced() {
		return advanced;
	}

	public void setAdvanced(boolean advanced) {
		this.advanced = advanced;
	}

	public void setAtLeastOneReq(boolean val, String message) {
		atLeastOneRequirement = val;
		atLeastOneMessage = message;
	}

	/**
	 * A new menu is built on each trigger. Edit is disabled when no row was hit or when the hit
	 * row is a non-editable IDescDisplayable, and Remove is disabled only when no row was hit.
	 */
	private JPopupMenu createContextMenu(int row) {
		boolean selected = (row != -1);
		boolean editable = true;

		if (selected) {
			final IReqDesc req = tableModel.getItem(row);

			if (req instanceof IDescDisplayable disp)
				editable = disp.isEditable();
		}

		JPopupMenu popup = new JPopupMenu();

		JMenuItem mi = new JMenuItem("Edit...");
		mi.addActionListener(new ButtonEditActionListener());
		mi.setEnabled(selected && editable);
		popup.add(mi);

		mi = new JMenuItem("Remove");
		mi.addActionListener(new ButtonRemoveActionListener());
		mi.setEnabled(selected);
		popup.add(mi);

		return popup;
	}

	private final class ButtonEditActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			DlgDesc<IReqDesc> dlg = null;

			try {
				if (wndTable.getSelectedRowCount() != 1)
					return;

				WaitCursor.show(wndButtonEdit);

				IUIEnvContext env = (IUIEnvContext) context.get(IUIEnvContext.class);

				// The main frame from IUIEnvContext is needed as the dialog's owner.
				if (env == null)
					throw new UnsupportedOperationException("PROVIDE VALID IUIENVCONTEXT!");

				final int selectedRow = wndTable.getSelectedRow();
				final IReqDesc req = tableModel.getItem(selectedRow);

				// Editability is checked again because a double click reaches this listener
				// without going through the button's enabled state.
				if ((req instanceof IDescDisplayable disp) && !disp.isEditable())
					return;

				// Unlike adding from a template, the stored instance is passed to the editor
				// panel, not a clone.
				IDescPanel<IReqDesc> item = WizardPageReqFactory.getPanel(context, req, onlineHelpUrlsConditionsPack);

				dlg = new DlgDesc<IReqDesc>(context, env.getMainFrame(), item);

				if (dlg.showDialog() != DialogResult.OK)
					return;

				final IReqDesc result = dlg.getResult();

				// A single result replaces the row in place. A null result means the dialog
				// returned a list: the row is removed and the list is appended at the end. For
				// example, with 5 rows, editing row 1 into 2 items leaves the new items at rows 4
				// and 5.
				if (result != null)
					tableModel.setItem(selectedRow, result);
				else {
					tableModel.removeItem(selectedRow);

					for (IReqDesc r : dlg.getResultList())
						tableModel.addItem(r);
				}

				wndTable.changeSelection(selectedRow, 0, true, false);
			} catch (Exception ex) {
				((IUIMessageHandler) context.get(IUIMessageHandler.class)).showException(ex);
			} finally {

				// Runs on every exit, including the early returns, so the dialog is disposed and
				// the wait cursor hidden.
				if (dlg != null)
					dlg.dispose();

				WaitCursor.hide();
			}
		}
	}

	private final class ButtonRemoveActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				if (wndTable.getSelectedRowCount() <= 0)
					return;

				IUIEnvContext env = (IUIEnvContext) context.get(IUIEnvContext.class);
				int option = JOptionPane.showConfirmDialog(env.getMainFrame(),
						"Are you sure you want to remove selected element(s)?", env.getAppName(),
						JOptionPane.YES_NO_OPTION);

				if (JOptionPane.YES_OPTION != option)
					return;

				final int[] selectedRows = wndTable.getSelectedRows();

				if (selectedRows.length > 1) {
					// Rows are removed from the highest index down so earlier removals don't shift
					// the rows still waiting to be removed; for selected rows {1, 3}, row 3 goes
					// first, then row 1.
					for (int index = (selectedRows.length - 1); index >= 0; --index)
						tableModel.removeItem(selectedRows[index]);

					wndTable.changeSelection(-1, 0, true, false);
				} else {
					final int selectedRow = selectedRows[0];

					tableModel.removeItem(selectedRow);
					// The selection moves to the row that now sits at the same index, or to the
					// last row if the removed row was last. For example, with 3 rows, removing row
					// 2 selects row 1, and emptying the table gives -1.
					final int newSelectedRow = selectedRow >= tableModel.getRowCount() ? (tableModel.getRowCount() - 1)
							: selectedRow;
					wndTable.changeSelection(newSelectedRow, 0, true, false);
				}

			} catch (Exception ex) {
				((IUIMessageHandler) context.get(IUIMessageHandler.class)).showException(ex);
			}

		}
	}

	/**
	 * Each popup entry keeps its own template requirement, which is reused every time that entry
	 * is chosen.
	 */
	private final class MenuItemRequirementAction implements ActionListener {
		private IReqDesc thisReq = null;

		public MenuItemRequirementAction(IReqDesc req) {
			thisReq = req;
		}

		@Override
		public void actionPerformed(ActionEvent ev) {
			IUIEnvContext env = (IUIEnvContext) context.get(IUIEnvContext.class);
			final JMenuItem mi = (JMenuItem) ev.getSource();
			DlgDesc<IReqDesc> dlg = null;

			try {
				WaitCursor.show(mi);

				// A non-editable template is appended as the same instance, with no dialog, and
				// the new row is selected.
				if (thisReq instanceof IDescDisplayable disp && !disp.isEditable()) {
					tableModel.addItem(thisReq);
					wndTable.changeSelection(tableModel.getRowCount() - 1, 0, true, false);
					return;
				}

				// The template is cloned so that edits made in the dialog never change the
				// template that the menu entry keeps reusing.
				IDescPanel<IReqDesc> panel = WizardPageReqFactory.getPanel(context, (IReqDesc) thisReq.clone(),
						onlineHelpUrlsConditionsPack);
				dlg = new DlgDesc<IReqDesc>(context, env.getMainFrame(), panel);

				if (dlg.showDialog() != DialogResult.OK)
					return;

				final IReqDesc result = dlg.getResult();

				if (result != null)
					tableModel.addItem(result);
				else {
					final ArrayList<IReqDesc> resultList = dlg.getResultList();

					for (IReqDesc req : resultList)
						tableModel.addItem(req);
				}

				// Selects the last row, which holds the last item added.
				wndTable.changeSelection(tableModel.getRowCount() - 1, 0, true, false);

			} catch (Exception ex) {
				((IUIMessageHandler) context.get(IUIMessageHandler.class)).showException(ex);
			} finally {
				if (dlg != null)
					dlg.dispose();

				WaitCursor.hide();
			}
		}
	}

	private final class ButtonAddActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent event) {
			final JButton button = (JButton) event.getSource();

			try {
				// Shows the popup just below the button, with its top edge at the button's height.
				thisRequirementsPopupMenu.show(button, 0, button.getHeight());
			} catch (Exception ex) {
				((IUIMessageHandler) context.get(IUIMessageHandler.class)).showException(ex);
			}
		}
	}

}
