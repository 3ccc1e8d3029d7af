/*
 * Holds the element that RootNodeChildFactory accepted through LdapXmlNode.is, and returns that
 * same reference from getElement.
 */
package msh.app.lib.settings.autoresponderrules.xml;

import msh.app.lib.xml.IXmlNode;

import org.w3c.dom.Element;

public class RootNodeLDAPSettings implements IXmlNode {

	private Element node = null;

	public RootNodeLDAPSettings(Element node) {
		this.node = node;
	}

	public Element getElement() {
		return this.node;
	}
}
