/*
 * Tree node that owns one ServersPanel, built from the given context, and hands it out as its
 * content panel. Dirty state and license changes are passed straight to that panel. Children are
 * kept in case-insensitive order of their text by re-sorting after each add.
 */
package msh.app.lib.ui.panel.content.servers;

import java.util.Collections;
import java.util.Comparator;

import javax.swing.Icon;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

import msh.app.lib.license.iface.ILicense;
import msh.lib.base.iface.IContext;
import msh.lib.ui.MshIcon;
import msh.lib.ui.panel.iface.IContentPanel;
import msh.lib.ui.tree.MshTreeNode;

/**
 * This class represents Servers item node.
 */
public class ServersNode extends MshTreeNode {

	private static final long serialVersionUID = -6289817027882205019L;

	/**
	 * Created once in the constructor and never replaced, so getContentPanel, isDirty and
	 * setLicense all act on the same panel.
	 */
	private ServersPanel panel = null;

	public ServersNode(IContext context) {
		this.panel = new ServersPanel(context);
	}

	@Override
	public String toString() {
		return "Servers";
	}

	@Override
	public IContentPanel getContentPanel() {
		return this.panel;
	}

	@Override
	public void add(final MutableTreeNode newChild) {
		super.add(newChild);
		final Comparator<TreeNode> comparator = new Comparator<TreeNode>() {
			@Override
			public int compare(final TreeNode o1, final TreeNode o2) {
				return o1.toString().compareToIgnoreCase(o2.toString());
			}
		};
		// The whole child list is re-sorted on every add, so insertion order is lost: adding
		// "beta" and then "Alpha" leaves "Alpha" first.
		Collections.sort(this.children, comparator);
	}

	@Override
	public boolean isDirty() {
		return panel.isDirty();
	}

	@Override
	public Icon getIcon() {
		return MshIcon.SERVERS;
	}

	public void setLicense(ILicense license) {
		panel.setLicense(license);
	}


}
