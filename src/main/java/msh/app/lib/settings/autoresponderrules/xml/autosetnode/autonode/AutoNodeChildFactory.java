/*
 * Maps a rule's child element to a wrapper type by its tag name. The tags are checked ignoring
 * case, in a fixed order: conditions, exceptions, loop, redirect, message, then next. create only
 * delegates to current.
 */
package msh.app.lib.settings.autoresponderrules.xml.autosetnode.autonode;

import msh.app.lib.settings.autoresponderrules.xml.XML;
import msh.app.lib.xml.IXmlNode;
import msh.lib.base.helpers.StringHelper;

import org.w3c.dom.Element;

public class AutoNodeChildFactory {
	
	public static IXmlNode create(Element elem) {
		return current(elem);
	}

	/**
	 * Returns null for any other tag, including the value of AUTO_FORWARD_NODE_NAME, so callers
	 * must handle a null result.
	 */
	private static IXmlNode current(Element elem) {
		String tag = elem.getNodeName();
		IXmlNode result = null;
		
		if( tag.compareToIgnoreCase( XML.AUTO_CONDITIONS_NODE_NAME ) == 0 ) {
			result = new AutoNodeConditions(elem);
		} else if( elem.getNodeName().compareToIgnoreCase( XML.AUTO_EXCEPTIONS_NODE_NAME ) == 0 ) {
			result = new AutoNodeExceptions(elem);
		} else if( elem.getNodeName().compareToIgnoreCase( XML.AUTO_LOOP_NODE_NAME ) == 0 ) {
			result = new AutoNodeLoop(elem);
		} else if( elem.getNodeName().compareToIgnoreCase( "redirect" ) == 0 ) {
			result = new AutoNodeRedirect(elem);
		} else if( StringHelper.equalsIgnoreCase(tag, XML.AUTO_MESSAGE_NODE_NAME) ) {
			result = new AutoNodeMessage(elem);
		} else if( StringHelper.equalsIgnoreCase(tag, XML.AUTO_NEXT_NODE_NAME) ) {
			result = new AutoNodeNext(elem);
		}
				
		return result;
	}
}
