/*
 * A generic single-choice dialog. The caller passes the entries plus two functions: one for the id
 * that selection uses and one for the label that is shown and searched. Each edit of the search
 * field rebuilds the list from the full entries. The OK button is enabled only while a row is
 * selected, and a double click on a selected row confirms, like OK.
 */
package msh.app.lib.ui.dlg.usersproperties;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.IntStream;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import msh.app.lib.ui.panel.PanelRows;
import msh.lib.base.iface.IContext;
import msh.lib.ui.WindowPersistState;
import msh.lib.ui.dlg.DialogResult;
import msh.lib.ui.dlg.DlgBase;
import msh.lib.ui.textfield.TextFieldHelper;

/**
 * Dialog allowing to search and select one entry (user, group, time zone) from a list, like
 * {@code DlgSelectDomain}.
 */
public class DlgSelectEntry<T> extends DlgBase {
	private static final long serialVersionUID = 1L;

	/**
	 * The full list, never changed here. Filtering copies the matching entries into the list
	 * model.
	 */
	private final List<T> entries;
	private final Function<T, String> idOf;
	private final Function<T, String> labelOf;
	private final JTextField wndTextFilter = new JTextField();
	private final JList<T> wndList = new JList<>(new DefaultListModel<>());
	private final JButton wndButtonOK = new JButton("OK");

	public DlgSelectEntry(JFrame owner, IContext context, String title, String listLabel, List<T> entries,
			Function<T, String> idOf, Function<T, String> labelOf) {
		super(owner);
		this.context = context;
		this.entries = entries;
		this.idOf = idOf;
		this.labelOf = labelOf;

		JPanel content = new JPanel(new BorderLayout(5, 5));
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		JPanel top = new JPanel(new BorderLayout(5, 5));
		top.add(new JLabel("Search:"), BorderLayout.NORTH);
		top.add(wndTextFilter, BorderLayout.CENTER);
		top.add(new JLabel(listLabel), BorderLayout.SOUTH);
		content.add(top, BorderLayout.NORTH);
		content.add(new JScrollPane(wndList), BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton wndButtonCancel = new JButton("Cancel");
		buttons.add(wndButtonOK);
		buttons.add(wndButtonCancel);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);

		PanelRows.itemText(wndList, labelOf);
		// The search is empty at this point, so every entry is shown.
		filter();

		getRootPane().setDefaultButton(wndButtonOK);
		new WindowPersistState(context, this);

		wndButtonOK.addActionListener(e -> close(DialogResult.OK));
		wndButtonCancel.addActionListener(e -> close(DialogResult.Cancel));
		wndList.addListSelectionListener(e -> updateControlsState());
		wndList.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// A double click confirms only when a row is selected; a double click on empty
				// space does nothing.
				if (e.getClickCount() == 2 && wndList.getSelectedValue() != null) {
					close(DialogResult.OK);
				}
			}
		});
		TextFieldHelper.addListener(wndTextFilter, this::filter);

		setTitle(title);
		// Nothing is selected yet, so OK starts disabled.
		updateControlsState();
	}

	private void filter() {
		// The match is a case-insensitive substring test on the trimmed search. For example, " ADM
		// " becomes "adm" and matches the label "Group Admins". A null label counts as empty text.
		String search = wndTextFilter.getText().trim().toLowerCase();
		DefaultListModel<T> listModel = (DefaultListModel<T>) wndList.getModel();
		// Refilling the list loses the current selection.
		listModel.clear();
		entries.stream()
				.filter(entry -> Objects.toString(labelOf.apply(entry), "").toLowerCase().contains(search))
				.forEach(listModel::addElement);
	}

	private void updateControlsState() {
		wndButtonOK.setEnabled(wndList.getSelectedValue() != null);
	}

	/**
	 * @return the selected entry, or null.
	 */
	public T getSelectedEntry() {
		return wndList.getSelectedValue();
	}

	/**
	 * Selects and shows the entry with the given id (case-insensitive); nothing happens for an
	 * unknown or null id.
	 */
	public void setSelectedEntry(String id) {
		DefaultListModel<T> listModel = (DefaultListModel<T>) wndList.getModel();
		// Only the rows passing the current filter are searched, and the first id match wins.
		IntStream.range(0, listModel.size())
				.filter(i -> id != null && id.equalsIgnoreCase(idOf.apply(listModel.get(i))))
				.findFirst()
				.ifPresent(index -> {
					wndList.setSelectedIndex(index);
					wndList.ensureIndexIsVisible(index);
				});
	}
}
