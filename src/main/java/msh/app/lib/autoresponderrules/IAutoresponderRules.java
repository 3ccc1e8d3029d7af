/*
 * Marks the autoresponder rule set as an action descriptor type.
 */
package msh.app.lib.autoresponderrules;

import msh.app.lib.action.iface.IActionDesc;

public interface IAutoresponderRules extends IActionDesc {
}
