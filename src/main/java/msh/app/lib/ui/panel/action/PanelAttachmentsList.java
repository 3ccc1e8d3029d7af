/*
 * Shows an editable single-column table of attachments, where each entry is either a file path or
 * a reference to a stored attachment, with Add, Edit and Remove buttons above it. Add and Edit
 * open an attach-action dialog and turn its result back into a list entry; a double click on a row
 * also edits it. Every change goes through the inner table model, which wraps one file collection
 * and fires table events so the JTable redraws. Edit and Remove are enabled only while exactly one
 * row is selected, and updateControlsState runs again after each change to keep that true.
 */
package msh.app.lib.ui.panel.action;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Optional;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

import msh.app.lib.FileCollection;
import msh.app.lib.FilePath;
import msh.app.lib.StoredAttachmentRef;
import msh.app.lib.action.desc.AttachAddActionDesc;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.attachments.StoredAttachmentCollection;
import msh.app.lib.iface.IFile;
import msh.app.lib.iface.IFileCollection;
import msh.app.lib.iface.IFilePath;
import msh.app.lib.iface.IStoredAttachmentRef;
import msh.app.lib.ui.IDescPanel;
import msh.app.lib.ui.dlg.DlgDesc;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IUIEnvContext;
import msh.lib.ui.dlg.DialogResult;
import msh.lib.ui.dlg.DlgMshException;

public class PanelAttachmentsList extends JPanel
{
	private static final long serialVersionUID = 1L;
	
	private final IContext context;
	/**
	 * Wraps the live collection; getAttachments returns that same object, so callers see later
	 * edits made in the table.
	 */
	private final AttachmentsListTableModel model = new AttachmentsListTableModel();
	private final JTable wndTableAttachments;
	private final JButton wndButtonAdd;
	private final JButton wndButtonEdit;
	private final JButton wndButtonRemove;
	
	public PanelAttachmentsList(IContext context)
	{
		this.context = context;
		setLayout(new BorderLayout(0, 0));
		
		JPanel panelButtons = new JPanel();
		FlowLayout flowLayout = (FlowLayout) panelButtons.getLayout();
		flowLayout.setAlignment(FlowLayout.LEFT);
		
		add(panelButtons, BorderLayout.NORTH);
		
		JPanel panelButtonsGrid = new JPanel();
		panelButtons.add(panelButtonsGrid);
		panelButtonsGrid.setLayout(new GridLayout(1, 0, 5, 0));
		
		this.wndButtonAdd = new JButton("Add...");
		this.wndButtonAdd.setMnemonic('a');
		this.wndButtonAdd.addActionListener(e -> addAttachment());
		panelButtonsGrid.add(wndButtonAdd);
		
		this.wndButtonEdit = new JButton("Edit...");
		this.wndButtonEdit.setMnemonic('e');
		this.wndButtonEdit.addActionListener(e -> editSelectedAttachment());
		panelButtonsGrid.add(wndButtonEdit);
		
		this.wndButtonRemove = new JButton("Remove");
		this.wndButtonRemove.setMnemonic('r');
		this.wndButtonRemove.addActionListener(e -> removeSelectedAttachment());
		panelButtonsGrid.add(wndButtonRemove);
		
		this.wndTableAttachments = new JTable(this.model);
		this.wndTableAttachments.setBorder(null);
		this.wndTableAttachments.setShowGrid(false);
		this.wndTableAttachments.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.wndTableAttachments.setIntercellSpacing(new Dimension(0, 0));
		this.wndTableAttachments.setRowHeight(20);
		this.wndTableAttachments.setFillsViewportHeight(true);
		this.wndTableAttachments.getTableHeader().setReorderingAllowed(false);
		this.wndTableAttachments.getTableHeader().setEnabled(false);
		// The selection can also change when a model event clears it, so the button state is
		// recomputed on every selection change.
		this.wndTableAttachments.getSelectionModel().addListSelectionListener(e -> updateControlsState());
		this.wndTableAttachments.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent ev)
			{
				// A single click only selects; a double click edits the selected row, and
				// editSelectedAttachment returns early if no row is selected.
				if (ev.getClickCount() != 2)
					return;
				
				editSelectedAttachment();
			}
		});
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setViewportView(wndTableAttachments);
		
		add(scrollPane, BorderLayout.CENTER);
		
		// Nothing is selected yet, so Edit and Remove start disabled.
		updateControlsState();
	}
	
	public IFileCollection getAttachments()
	{
		return this.model.getCollection();
	}
	
	/**
	 * The model keeps the caller's object itself rather than a copy, so later table edits change
	 * that collection in place.
	 */
	public void setAttachments(IFileCollection attachments)
	{
		this.model.setCollection(attachments);
		updateControlsState();
	}
	
	private void addAttachment()
	{
		try
		{
			// If the dialog is not confirmed with OK, the Optional is empty and the list is left
			// as it was.
			showAttachDialog(new AttachAddActionDesc()).ifPresent(desc ->
			{
				this.model.add(toFileEntry(desc));
				// Selects the last row after adding, because the full data-changed event fired by
				// add has cleared any earlier selection.
				int lastRow = this.wndTableAttachments.getRowCount() - 1;
				this.wndTableAttachments.changeSelection(lastRow, 0, false, false);
				updateControlsState();
			});
		}
		catch (Exception ex)
		{
			DlgMshException.showDialog(context, ex);
		}
	}
	
	private void editSelectedAttachment()
	{
		try
		{
			int row = this.wndTableAttachments.getSelectedRow();
			// getSelectedRow returns -1 when nothing is selected; the upper bound also keeps getAt
			// inside the collection.
			if (row < 0 || row >= this.wndTableAttachments.getRowCount())
				return;
			
			showAttachDialog(toAttachAddDesc(this.model.getAt(row))).ifPresent(desc ->
			{
				// setAt replaces the entry at the same index and fires only a row-update event, so
				// the selection stays on this row.
				this.model.setAt(row, toFileEntry(desc));
				updateControlsState();
			});
		}
		catch (Exception ex)
		{
			DlgMshException.showDialog(context, ex);
		}
	}
	
	private void removeSelectedAttachment()
	{
		try
		{
			IUIEnvContext env = context.get(IUIEnvContext.class);
			int row = this.wndTableAttachments.getSelectedRow();
			if (row < 0 || row >= this.wndTableAttachments.getRowCount())
				return;
			
			// Any answer other than Yes, including closing the dialog, leaves the list unchanged.
			int option = JOptionPane.showConfirmDialog(env.getMainFrame(), "Are you sure you want to remove selected attachment?", env.getAppName(), JOptionPane.YES_NO_OPTION);
			if (JOptionPane.YES_OPTION != option)
				return;
			
			this.model.remove(row);
			// Keeps the same index, so the following entry becomes selected; if the last row was
			// removed it moves up one. For example, removing row 2 of 3 rows leaves 2 rows and
			// selects row 1, and an emptied list gives -1, so nothing is selected.
			int newSelectedRow = row >= this.model.getRowCount() ? this.model.getRowCount() - 1 : row;
			if (newSelectedRow >= 0)
				this.wndTableAttachments.changeSelection(newSelectedRow, 0, false, false);
			
			updateControlsState();
		}
		catch (Exception ex)
		{
			DlgMshException.showDialog(context, ex);
		}
	}
	
	/**
	 * The dialog starts from desc; only an OK result yields a descriptor, and the cast expects the
	 * attach panel's result to be an AttachAddActionDesc.
	 */
	private Optional<AttachAddActionDesc> showAttachDialog(AttachAddActionDesc desc)
	{
		IUIEnvContext env = context.get(IUIEnvContext.class);
		IDescPanel<IActionDesc> panel = new PanelActionAttachAdd(context, desc);
		DlgDesc<IActionDesc> dlg = new DlgDesc<>(context, env.getMainFrame(), panel);
		if (dlg.showDialog() != DialogResult.OK)
			return Optional.empty();
		
		return Optional.of((AttachAddActionDesc) dlg.getResult());
	}
	
	/**
	 * Stored references map to a descriptor by their id; any other entry is cast to IFilePath, and
	 * an entry of neither kind throws ClassCastException, which the callers' handlers show in an
	 * error dialog.
	 */
	private AttachAddActionDesc toAttachAddDesc(IFile file)
	{
		if (file instanceof IStoredAttachmentRef storedRef)
			return AttachAddActionDesc.forStoredAttachment(storedRef.getAttachmentId());
		
		return new AttachAddActionDesc(((IFilePath) file).getPath());
	}
	
	/**
	 * Does the reverse of toAttachAddDesc, choosing a stored reference or a file path from the
	 * descriptor's kind.
	 */
	private IFile toFileEntry(AttachAddActionDesc desc)
	{
		return desc.isStoredAttachment()
			? new StoredAttachmentRef(desc.getAttachmentId())
			: new FilePath(desc.getFilePath());
	}

	/**
	 * When the context holds an attachment collection that knows the id, the name is shown with a
	 * suffix, for example "report.pdf (stored attachment)"; otherwise the raw id is shown.
	 */
	private String storedAttachmentDisplayName(IStoredAttachmentRef storedRef)
	{
		return Optional.ofNullable(context.getAs(StoredAttachmentCollection.class))
			.flatMap(attachments -> attachments.findById(storedRef.getAttachmentId()))
			.map(attachment -> "%s (stored attachment)".formatted(attachment.name()))
			.orElse(storedRef.getAttachmentId());
	}
	
	private void updateControlsState()
	{
		boolean enable = this.wndTableAttachments.getSelectedRowCount() == 1;
		this.wndButtonEdit.setEnabled(enable);
		this.wndButtonRemove.setEnabled(enable);
	}
	
	private class AttachmentsListTableModel extends AbstractTableModel
	{
		private static final long serialVersionUID = 1L;
		
		/**
		 * Starts with its own new FileCollection until setAttachments replaces it.
		 */
		private IFileCollection collection = new FileCollection();

		@Override
		public int getColumnCount()
		{
			return 1;
		}

		@Override
		public int getRowCount()
		{
			return collection.size();
		}

		@Override
		public Object getValueAt(int row, int col)
		{
			// Stored references are shown through the outer panel's name lookup; every other entry
			// is cast to IFilePath and shows its path.
			IFile at = collection.getAt(row);
			if (at instanceof IStoredAttachmentRef storedRef)
				return storedAttachmentDisplayName(storedRef);

			return ((IFilePath) at).getPath();
		}
		
		@Override
		public String getColumnName(int column)
		{
			return "Attachment";
		}
		
		public void add(IFile file)
		{
			collection.add(file);
			// A full data-changed event also clears the table's selection, so callers select a row
			// again afterwards.
			fireTableDataChanged();
		}
		
		public void remove(int row)
		{
			collection.removeAt(row);
			fireTableDataChanged();
		}
		
		public IFile getAt(int index)
		{
			return collection.getAt(index);
		}

		public void setAt(int index, IFile file)
		{
			collection.setAt(index, file);
			fireTableRowsUpdated(index, index);
		}

		public IFileCollection getCollection()
		{
			return collection;
		}

		public void setCollection(IFileCollection attachments)
		{
			this.collection = attachments;
			fireTableDataChanged();
		}
	}
}
