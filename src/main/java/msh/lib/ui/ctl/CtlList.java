/*
 * A JList over a DefaultListModel that appends and selects items, can refuse duplicates by
 * selecting the existing equal item instead, replaces all items at once, and sorts them by natural
 * order while keeping the selection.
 */
package msh.lib.ui.ctl;

import java.util.Collections;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;

public class CtlList<T extends Comparable<T>> extends JList<T> {
	private static final long serialVersionUID = 3433440919977172517L;

	private boolean uniqueValues = false;

	public CtlList() {
		super();

		setModel(new DefaultListModel<>());
	}

	public void setUniqueValues(boolean value) {
		this.uniqueValues = value;
	}

	/**
	 * With unique values on and an equal item already present, that item is selected and scrolled
	 * to and nothing is added; e.g. adding "b" to [a, b] leaves two items with index 1 selected,
	 * while with the flag off it becomes [a, b, b] with index 2 selected.
	 */
	public void addElement(T element) {
		DefaultListModel<T> model = (DefaultListModel<T>)this.getModel();

		if (model.contains(element) && this.uniqueValues) {
			this.setSelectedValue(element, true);

			return;
		}

		model.addElement(element);
		this.setSelectedIndex(model.size() - 1);
	}

	public void setElements(List<T> oth) {
		DefaultListModel<T> model = (DefaultListModel<T>)getModel();

		model.clear();
		for (T oi : oth) {
			model.addElement(oi);
		}
	}

	public void sort() {
		DefaultListModel<T> model = (DefaultListModel<T>)getModel();

		List<T> list = Collections.list(model.elements());
		Collections.sort(list);

		// Read before clear() drops the selection, then restored by equality, so with equal
		// duplicates the first match in sorted order is selected.
		T selectedObj = getSelectedValue();

		model.clear();
		for (T o : list) {
			model.addElement(o);
		}

		if (selectedObj != null) {
			this.setSelectedValue(selectedObj, true);
		}
	}
}
