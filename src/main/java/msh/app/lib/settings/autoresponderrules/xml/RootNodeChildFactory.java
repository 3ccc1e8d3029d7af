/*
 * Maps a top-level child element to a wrapper type by testing its tag in a fixed order, where the
 * first test that accepts the element decides the type.
 */
package msh.app.lib.settings.autoresponderrules.xml;

import msh.app.lib.xml.IXmlNode;
import msh.app.lib.xml.nodes.AccessControlXmlNode;
import msh.app.lib.xml.nodes.LdapXmlNode;
import msh.app.lib.xml.nodes.TemplatesNode;

import org.w3c.dom.Element;

public class RootNodeChildFactory {
	
	/**
	 * Returns null when none of the five checks accept the element, so callers must handle a null
	 * result before using it.
	 */
	public static IXmlNode create(Element node) {
		IXmlNode result = null;

		if( ConfigNode.is( node ) ) {
			result = new ConfigNode(node);
		} else if( node.getNodeName().compareToIgnoreCase(XML.RULESET_NODE_NAME) == 0 ) {
			result = new RootNodeAutorespondersSet(node);
		} else if( LdapXmlNode.is( node ) ) {
			result = new RootNodeLDAPSettings(node);
		} else if( AccessControlXmlNode.is(node) ) {
			return new AccessControlXmlNode(node);
		} else if( TemplatesNode.is( node ) ){
			return new TemplatesNode(node);
		}

		return result;
	}
}
