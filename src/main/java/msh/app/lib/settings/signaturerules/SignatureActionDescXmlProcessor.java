/*
 * Registers SignatureActionDescXml as the XML handler for AddSignatureActionDesc, the one action
 * type this constructor adds.
 */
package msh.app.lib.settings.signaturerules;

import msh.app.lib.action.desc.AddSignatureActionDesc;
import msh.app.lib.xml.ActionDescXmlProcessorBase;

public class SignatureActionDescXmlProcessor extends ActionDescXmlProcessorBase {
	public SignatureActionDescXmlProcessor() {
		add(AddSignatureActionDesc.class, new SignatureActionDescXml());
	}
}
