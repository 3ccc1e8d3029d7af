/*
 * Dispatcher command carrying one Swing tree node, fixed at construction; Lombok's @Getter
 * generates getTreeNode.
 */
package msh.app.lib.ui.commands;

import javax.swing.tree.TreeNode;

import lombok.Getter;

import msh.lib.base.dispatcher.iface.IDispatchCmd;

/**
 * Command to expand node 
 */
@Getter
public class CmdExpandTreeNode implements IDispatchCmd {

	private final TreeNode treeNode;
	
	public CmdExpandTreeNode(TreeNode treeNode) {

		this.treeNode = treeNode;
	}
}
