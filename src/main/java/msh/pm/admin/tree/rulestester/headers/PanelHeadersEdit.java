/*
 * Panel that edits a list of MIME headers in a two-column table with an Add/Edit/Remove toolbar.
 * The private table model owns the working list; setHeaderCollection copies headers into it and
 * getHeaderCollection hands back a new collection built from a copy. Add, the Edit button and a
 * double-click open DlgMimeHeaderEdit and pass the result to a callback only when the dialog
 * returns OK, while Remove deletes the selected row directly. Edit and Remove are enabled only
 * while a row is selected.
 */
package msh.pm.admin.tree.rulestester.headers;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

import msh.app.lib.MimeHeader;
import msh.app.lib.MimeHeaderCollection;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IUIMessageHandler;
import msh.lib.ui.dlg.DialogResult;
import msh.lib.ui.dlg.DlgBase;

public class PanelHeadersEdit extends JPanel {

  // region Fields

  private final IContext context;
  /**
   * The table has no list of its own; every cell is read from this model through getValueAt.
   */
  private final HeadersTableModel headersTableModel = new HeadersTableModel();
  private final JTable wndTableHeaders = new JTable(headersTableModel);
  private final JButton wndButtonAdd = new JButton("Add...");
  private final JButton wndButtonEdit = new JButton("Edit...");
  private final JButton wndButtonRemove = new JButton("Remove");

  // endregion

  // region CTOR

  public PanelHeadersEdit(IContext context) {
    super(new BorderLayout(0, 5));
    this.context = context;

    // Single selection lets selectedRow name exactly one header for edit and remove.
    wndTableHeaders.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    wndTableHeaders.setFillsViewportHeight(true);
    wndTableHeaders.setRowHeight(30);
    wndTableHeaders.getTableHeader().setReorderingAllowed(false);
    // Any selection change, including one caused by the model, refreshes the Edit/Remove enabled
    // state.
    wndTableHeaders.getSelectionModel().addListSelectionListener(event -> updateControlsState());
    wndTableHeaders.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent event) {
        // Ignores single clicks and double-clicks that leave no row selected.
        if (event.getClickCount() != 2 || wndTableHeaders.getSelectedRow() < 0) {
          return;
        }
        editSelected();
      }
    });
    // A null header opens the dialog in add mode, and an accepted header is appended as a new row.
    wndButtonAdd.addActionListener(event -> openDialog(null, PanelHeadersEdit.this::addHeader));
    wndButtonEdit.addActionListener(event -> editSelected());
    wndButtonRemove.addActionListener(event -> removeSelected());

    var wndPanelToolbar = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
    wndPanelToolbar.add(wndButtonAdd);
    wndPanelToolbar.add(wndButtonEdit);
    wndPanelToolbar.add(wndButtonRemove);

    add(wndPanelToolbar, BorderLayout.NORTH);
    add(new JScrollPane(wndTableHeaders), BorderLayout.CENTER);

    updateControlsState();
  }

  public MimeHeaderCollection getHeaderCollection() {
    // The list is copied, so later table edits do not show up in the returned collection.
    return new MimeHeaderCollection(new ArrayList<>(headersTableModel.headers));
  }

  public void setHeaderCollection(MimeHeaderCollection headerCollection) {
    // A null collection becomes an empty list, which clears the table.
    headersTableModel.setHeaders(Optional.ofNullable(headerCollection).map(List::copyOf).orElseGet(List::of));
    updateControlsState();
  }

  // endregion

  // region Helpers

  private void addHeader(MimeHeader header) {
    // fireTableDataChanged inside add drops the table selection, so the new row is selected again.
    // Its index is the last one; the third header lands at row 2.
    int row = headersTableModel.add(header);
    wndTableHeaders.setRowSelectionInterval(row, row);
  }

  private void editSelected() {
    selectedRow().ifPresent(row -> {
      // The row index is captured before the dialog opens, and the accepted header replaces the
      // entry at that same index.
      openDialog(headersTableModel.headers.get(row), updatedHeader -> {
        headersTableModel.set(row, updatedHeader);
        // The data-changed event has cleared the selection, so the edited row is selected again.
        wndTableHeaders.setRowSelectionInterval(row, row);
      });
    });
  }

  private void removeSelected() {
    selectedRow().ifPresent(row -> {
      headersTableModel.remove(row);
      // After the row is gone no row is selected, so Edit and Remove are disabled.
      wndTableHeaders.clearSelection();
      updateControlsState();
    });
  }

  private Optional<Integer> selectedRow() {
    // getSelectedRow returns -1 when nothing is selected, and the filter turns that into an empty
    // Optional.
    return Optional.of(wndTableHeaders.getSelectedRow()).filter(row -> row >= 0);
  }

  private void openDialog(MimeHeader header, Consumer<MimeHeader> acceptHeaderConsumer) {
    // Declared outside the try so finally can dispose it; it stays null if the constructor throws.
    DlgMimeHeaderEdit dialog = null;
    try {
      dialog = new DlgMimeHeaderEdit(context, header);
      // Any result other than OK, including Cancel, discards the entered header.
      if (dialog.showDialog() != DialogResult.OK) {
        return;
      }
      acceptHeaderConsumer.accept(dialog.getHeader());
    } catch (Exception e) {
      // Errors from building or showing the dialog, or from the callback, are shown through an
      // IUIMessageHandler when the context supplies one; otherwise nothing is shown.
      Optional.ofNullable(context.get(IUIMessageHandler.class))
          .map(IUIMessageHandler.class::cast)
          .ifPresent(handler -> handler.showException(e));
    } finally {
      Optional.ofNullable(dialog).ifPresent(DlgBase::dispose);
    }
  }

  private void updateControlsState() {
    var selected = wndTableHeaders.getSelectedRow() >= 0;
    wndButtonEdit.setEnabled(selected);
    wndButtonRemove.setEnabled(selected);
  }

  // endregion

  /** Plain table model over a mutable list of MIME headers. */
  private static class HeadersTableModel extends AbstractTableModel {
    /**
     * getValueAt returns the name for column 0 and the value for every other column, matching
     * these two titles.
     */
    private static final String[] COLUMNS = {"Name", "Value"};

    private final List<MimeHeader> headers = new ArrayList<>();

    @Override
    public int getRowCount() {
      return headers.size();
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
    public Object getValueAt(int rowIndex, int columnIndex) {
      var header = headers.get(rowIndex);
      return columnIndex == 0 ? header.getName() : header.getValue();
    }

    /**
     * Clears and refills the same list instance, because getHeaderCollection and editSelected read
     * that field directly.
     */
    private void setHeaders(List<MimeHeader> values) {
      headers.clear();
      headers.addAll(values);
      fireTableDataChanged();
    }

    private int add(MimeHeader header) {
      headers.add(header);
      fireTableDataChanged();
      return headers.size() - 1;
    }

    private void set(int row, MimeHeader header) {
      headers.set(row, header);
      fireTableDataChanged();
    }

    private void remove(int row) {
      headers.remove(row);
      fireTableDataChanged();
    }
  }
}
