/*
 * Wraps the message element produced by AutoNodeChildFactory and exposes it unchanged through
 * getElement.
 */
package msh.app.lib.settings.autoresponderrules.xml.autosetnode.autonode;

import msh.app.lib.xml.IXmlNode;

import org.w3c.dom.Element;

public class AutoNodeMessage implements IXmlNode {
	
	private Element element;
	
	public AutoNodeMessage(Element elem) {
		this.element = elem;
	}
	
	public Element getElement() {
		return this.element;
	}
}
