/*
 * Extends IRule without adding members, giving signature rules their own type.
 */
package msh.app.lib.signaturerules;

import msh.app.lib.iface.IRule;

public interface ISignatureRule extends IRule {
}
