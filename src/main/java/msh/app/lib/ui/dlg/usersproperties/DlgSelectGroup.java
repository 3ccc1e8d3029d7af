package msh.app.lib.ui.dlg.usersproperties;

import javax.swing.JFrame;

import msh.app.lib.userattributes.GroupAttributes;
import msh.app.lib.userattributes.GroupAttributesList;
import msh.lib.base.iface.IContext;

/**
 * Dialog allowing to search and select a directory group by its name.
 */
public class DlgSelectGroup extends DlgSelectEntry<GroupAttributes> {
	private static final long serialVersionUID = 1L;

	public DlgSelectGroup(JFrame owner, IContext context, GroupAttributesList groups) {
		super(owner, context, "Select Group", "Group list:", groups, GroupAttributes::id, GroupAttributes::name);
	}
}
