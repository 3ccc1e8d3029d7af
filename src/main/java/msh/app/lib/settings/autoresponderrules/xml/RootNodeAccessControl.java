/*
 * Holds one DOM element and returns that same reference from getElement, with no parsing or checks
 * of its own.
 */
package msh.app.lib.settings.autoresponderrules.xml;

import msh.app.lib.xml.IXmlNode;

import org.w3c.dom.Element;

public class RootNodeAccessControl implements IXmlNode {

	private Element element;

	public RootNodeAccessControl(Element node) {
		this.element = node;
	}

	public Element getElement() {
		return this.element;
	}
}
