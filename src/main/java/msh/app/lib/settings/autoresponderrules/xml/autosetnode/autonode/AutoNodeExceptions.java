/*
 * Holds the element that AutoNodeChildFactory matches as exceptions, and gives it back unchanged
 * through getElement without any checks.
 */
package msh.app.lib.settings.autoresponderrules.xml.autosetnode.autonode;

import msh.app.lib.xml.IXmlNode;

import org.w3c.dom.Element;

public class AutoNodeExceptions implements IXmlNode {
	
	private Element element;

	public AutoNodeExceptions(Element elem) {
		this.element = elem;
	}
	
	public Element getElement() {
		return this.element;
	}
}
