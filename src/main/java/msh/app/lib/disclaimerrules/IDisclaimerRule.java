/*
 * Extends IRule with one accessor that returns the rule's DisclaimerNoDuplicatesDesc.
 */
package msh.app.lib.disclaimerrules;

import msh.app.lib.iface.IRule;
import msh.app.lib.req.desc.DisclaimerNoDuplicatesDesc;

public interface IDisclaimerRule extends IRule {
    DisclaimerNoDuplicatesDesc getDisclaimerNoDuplicates();
}
