/*
 * Stores the element that AutoNodeChildFactory matched against the literal redirect, and returns
 * it unchanged from getElement.
 */
package msh.app.lib.settings.autoresponderrules.xml.autosetnode.autonode;

import msh.app.lib.xml.IXmlNode;

import org.w3c.dom.Element;

public class AutoNodeRedirect implements IXmlNode {

	private Element element;

	public AutoNodeRedirect(Element elem) {
		this.element = elem;
	}

	public Element getElement() {
		return this.element;
	}

}
