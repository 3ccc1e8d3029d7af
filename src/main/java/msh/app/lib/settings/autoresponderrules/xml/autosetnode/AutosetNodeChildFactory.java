/*
 * Turns an element into AutosetNodeAuto when its tag equals rule, ignoring case; any other tag,
 * such as message, yields null.
 */
package msh.app.lib.settings.autoresponderrules.xml.autosetnode;

import msh.app.lib.settings.autoresponderrules.xml.XML;
import msh.app.lib.xml.IXmlNode;
import msh.lib.base.helpers.StringHelper;

import org.w3c.dom.Element;

public class AutosetNodeChildFactory {	
	
	public static IXmlNode create(Element elem) {
		IXmlNode result = null;
		
		String name = elem.getNodeName();
		if( StringHelper.equalsIgnoreCase(name, XML.AUTO_NODE_NAME)) {
			result = new AutosetNodeAuto(elem);
		}
		
		return result;
	}
}
