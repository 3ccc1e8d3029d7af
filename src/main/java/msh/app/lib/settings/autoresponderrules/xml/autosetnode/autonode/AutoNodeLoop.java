/*
 * Keeps the element that AutoNodeChildFactory recognized as loop, and returns that same reference
 * from getElement.
 */
package msh.app.lib.settings.autoresponderrules.xml.autosetnode.autonode;

import msh.app.lib.xml.IXmlNode;

import org.w3c.dom.Element;

public class AutoNodeLoop implements IXmlNode {
	
	private Element element;
	
	public AutoNodeLoop(Element elem) {
		this.element = elem;
	}

	public Element getElement() {
		return this.element;
	}

}
