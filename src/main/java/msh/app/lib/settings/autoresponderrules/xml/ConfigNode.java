/*
 * Wraps a DOM element recognized as the config section; the is check compares its tag name with
 * the config constant, ignoring case.
 */
package msh.app.lib.settings.autoresponderrules.xml;

import msh.app.lib.xml.AbstractNode;
import msh.lib.base.helpers.StringHelper;

import org.w3c.dom.Element;

public class ConfigNode extends AbstractNode {
	
	public ConfigNode(Element node) {
		super(node);
	}

	public static boolean is(Element node) {
		return StringHelper.equalsIgnoreCase( node.getNodeName(), XML.CONFIG_NODE_NAME );
	}

}
