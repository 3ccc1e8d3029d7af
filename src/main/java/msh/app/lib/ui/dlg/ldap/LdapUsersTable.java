/*
 * A single-selection JTable over an LdapUsersTableModel. Its rows can be narrowed by a
 * case-insensitive regular expression, and Tab and Shift+Tab move focus out of the table.
 */
package msh.app.lib.ui.dlg.ldap;

import java.awt.AWTKeyStroke;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.util.HashSet;
import java.util.Set;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.RowFilter;
import javax.swing.table.TableRowSorter;

public class LdapUsersTable extends JTable {

	private static final long serialVersionUID = 3824770865844528837L;

	private LdapUsersTableModel model;

	public LdapUsersTable() {
		model = new LdapUsersTableModel();

		setModel(model);

		setShowGrid(false);

		setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);

		setIntercellSpacing(new Dimension(0, 0));

		setRowHeight(20);

		setFillsViewportHeight(true);

		setFocusable(true);

		// An explicit TableRowSorter is kept so that filter can set its RowFilter. It also sorts
		// when a column header is clicked.
		sorter = new TableRowSorter<>(model);
		setRowSorter(sorter);

		// Adds Tab and Shift+Tab to the focus traversal keys, so they move focus to the next or
		// previous component instead of between cells.
		Set<AWTKeyStroke> forward = new HashSet<>(getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS));
		forward.add(KeyStroke.getKeyStroke("TAB"));
		setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, forward);
		Set<AWTKeyStroke> backward = new HashSet<>(getFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS));
		backward.add(KeyStroke.getKeyStroke("shift TAB"));
		setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, backward);
	}

	private TableRowSorter<LdapUsersTableModel> sorter;

	public void filter(String filter) {

		try {

			// (?i) makes the match case-insensitive. regexFilter with no column indices keeps a
			// row if any column contains a match: "smi" keeps "John Smith". Empty text keeps every
			// row.
			String pattern = String.format("(?i)%s", filter);

			RowFilter<LdapUsersTableModel, Object> rf = RowFilter.regexFilter(pattern);

			sorter.setRowFilter(rf);

		} catch (Exception e) {
			// an incomplete or invalid pattern keeps the previous filter
		}
	}
}
