/*
 * Registers DisclaimerActionDescXml as the XML handler for AddDisclaimerActionDesc actions in
 * disclaimer rules.
 */
package msh.app.lib.settings.disclaimerrules;

import msh.app.lib.action.desc.AddDisclaimerActionDesc;
import msh.app.lib.xml.ActionDescXmlProcessorBase;

public class DisclaimerActionDescXmlProcessor extends ActionDescXmlProcessorBase {

	public DisclaimerActionDescXmlProcessor() {
		add(AddDisclaimerActionDesc.class, new DisclaimerActionDescXml());
	}
}
