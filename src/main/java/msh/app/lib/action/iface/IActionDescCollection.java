package msh.app.lib.action.iface;

import msh.lib.base.iface.ICollectionT;

/**
 * The actions, or the rules, under a node.
 */
public interface IActionDescCollection extends ICollectionT<IActionDesc> {
}
