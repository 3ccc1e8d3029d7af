/*
 * Wraps one DOM element and returns it from getElement as given; the constructor checks neither
 * the tag nor null.
 */
package msh.app.lib.settings.autoresponderrules.xml.autosetnode.autonode;

import msh.app.lib.xml.IXmlNode;

import org.w3c.dom.Element;

public class AutoNodeForward implements IXmlNode {

	private Element element;
	
	public AutoNodeForward(Element elem) {
		this.element = elem;
	}
	
	public Element getElement() {
		return this.element;
	}
}
