/*
 * Holds the element that AutoNodeChildFactory matched as conditions, and returns that same
 * reference from getElement.
 */
package msh.app.lib.settings.autoresponderrules.xml.autosetnode.autonode;

import msh.app.lib.xml.IXmlNode;

import org.w3c.dom.Element;

public class AutoNodeConditions implements IXmlNode {

	private Element element;
	
	public AutoNodeConditions(Element elem) {
		this.element = elem;
	}
	
	public Element getElement() {
		return this.element;
	}
}
