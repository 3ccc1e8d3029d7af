/*
 * Wraps the DOM element of one rule entry and returns that same reference from getElement.
 */
package msh.app.lib.settings.autoresponderrules.xml.autosetnode;

import msh.app.lib.xml.IXmlNode;

import org.w3c.dom.Element;

public class AutosetNodeAuto implements IXmlNode {
	
	private Element elem;
	
	public AutosetNodeAuto(Element elem) {
		this.elem = elem;
	}
	
	public Element getElement() {
		return this.elem;
	}
}
