/*
 * Holds the element that AutoNodeChildFactory matched as next, and returns it unchanged from
 * getElement.
 */
package msh.app.lib.settings.autoresponderrules.xml.autosetnode.autonode;

import msh.app.lib.xml.IXmlNode;

import org.w3c.dom.Element;

public class AutoNodeNext implements IXmlNode {

	private Element element;
	
	public AutoNodeNext(Element elem) {
		this.element = elem;
	}

	public Element getElement() {
		return this.element;
	}

}
