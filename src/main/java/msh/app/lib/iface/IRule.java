package msh.app.lib.iface;

import msh.app.lib.action.iface.IActionDesc;

/**
 * A rule or rules group: an action node with an id that keys its counters and is stamped on the
 * actions it yields.
 */
public interface IRule extends IActionDesc {

  String getId();

}
