/*
 * Holds the top-level element that RootNodeChildFactory matched as ruleset, and returns that same
 * reference from getElement.
 */
package msh.app.lib.settings.autoresponderrules.xml;

import msh.app.lib.xml.IXmlNode;

import org.w3c.dom.Element;

public class RootNodeAutorespondersSet implements IXmlNode {

	private Element element;

	public RootNodeAutorespondersSet(Element node) {
		this.element = node;
	}

	public Element getElement() {
		return this.element;
	}
}
