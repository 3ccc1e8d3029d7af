/*
 * Presents LDAP entries as two read-only text columns: the entry's Name values, and its delivery
 * or mail addresses. Rows follow the order of add calls, and getItem returns an entry by model
 * index.
 */
package msh.app.lib.ui.dlg.ldap;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import msh.app.lib.ldap.iface.ILdapAttribute;
import msh.app.lib.ldap.iface.ILdapEntry;
import msh.lib.base.helpers.StringHelper;

public class LdapUsersTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 2390572270260402077L;

	private List<ILdapEntry> collection = new ArrayList<>();

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public int getRowCount() {
		return collection.size();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {

		// Column 0 reads the Name attribute. Every other column prefers DeliveryAddress and falls
		// back to Mail. An entry with neither shows StringHelper.empty().
		ILdapEntry item = collection.get(rowIndex);

		StringBuilder builder = new StringBuilder();

		ILdapAttribute attribute = null;

		switch (columnIndex) {
		case 0:
			if (item.getAttribute("Name").isPresent()) {
				attribute = item.getAttribute("Name").get();
			}
			break;
		default:
			if (item.getAttribute("DeliveryAddress").isPresent()) {
				attribute = item.getAttribute("DeliveryAddress").get();
			} else if (item.getAttribute("Mail").isPresent()) {
				attribute = item.getAttribute("Mail").get();
			}
		}

		if (attribute == null) {
			return StringHelper.empty();
		}

		// Each value is followed by ", ", and the result goes through StringHelper.trimRight with
		// ",". For example, values a@x and b@x build "a@x, b@x, " before trimming.
		for (String name : attribute.getValues()) {
			builder.append(name);
			builder.append(", ");
		}

		return StringHelper.trimRight(builder.toString(), ",");
	}

	@Override
	public String getColumnName(int column) {
		switch (column) {
		case 0:
			return "Name";
		case 1:
			return "Email Address(es)";
		}
		return super.getColumnName(column);
	}

	public void add(ILdapEntry item) {

		collection.add(item);

		// A full data-changed event is fired for each added entry, rather than a row-insert event.
		fireTableDataChanged();
	}

	public ILdapEntry getItem(int selectedRow) {

		return collection.get(selectedRow);
	}

}
