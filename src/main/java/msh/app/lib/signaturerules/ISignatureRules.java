/*
 * Extends IActionDesc without adding members, so signature rule descriptions have a distinct type.
 */
package msh.app.lib.signaturerules;

import msh.app.lib.action.iface.IActionDesc;

public interface ISignatureRules extends IActionDesc {
}
