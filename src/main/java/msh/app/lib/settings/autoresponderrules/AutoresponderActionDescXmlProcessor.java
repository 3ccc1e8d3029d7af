/*
 * Registers AutoresponderActionDescXml as the XML converter for AutoreplyMessageActionDesc actions
 * in this processor.
 */
package msh.app.lib.settings.autoresponderrules;

import msh.app.lib.action.desc.AutoreplyMessageActionDesc;
import msh.app.lib.xml.ActionDescXmlProcessorBase;

public class AutoresponderActionDescXmlProcessor extends ActionDescXmlProcessorBase {

	public AutoresponderActionDescXmlProcessor() {
		add(AutoreplyMessageActionDesc.class, new AutoresponderActionDescXml());
	}

}
