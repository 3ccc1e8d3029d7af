/*
 * Empty subtype of IActionDesc that declares no members of its own.
 */
package msh.app.lib.disclaimerrules;

import msh.app.lib.action.iface.IActionDesc;

public interface IDisclaimerRules extends IActionDesc {
}
