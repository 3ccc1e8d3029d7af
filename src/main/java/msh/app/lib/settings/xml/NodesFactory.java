/*
 * Wraps a DOM element in the node class whose is() check matches first, testing root, server
 * config, policy rules, policy rules group and rule in that order. It returns null for any other
 * element, so callers must handle null.
 */
package msh.app.lib.settings.xml;

import msh.app.lib.settings.policyrules.PolicyRulesGroupXmlNode;
import msh.app.lib.settings.policyrules.PolicyRulesXmlNode;
import msh.app.lib.xml.IXmlNode;
import msh.app.lib.xml.nodes.RuleXmlNode;
import msh.app.lib.xml.nodes.ServerConfigXmlNode;

import org.w3c.dom.Element;

public class NodesFactory {

    public static IXmlNode create(Element elem) {
        if (RootNode.is(elem)) {
            return new RootNode(elem);
        } else if (ServerConfigXmlNode.is(elem)) {
            return new ServerConfigXmlNode(elem);
        } else if (PolicyRulesXmlNode.is(elem)) {
            return new PolicyRulesXmlNode(elem);
        } else if (PolicyRulesGroupXmlNode.is(elem)) {
            return new PolicyRulesGroupXmlNode(elem);
        } else if (RuleXmlNode.is(elem)) {
            return new RuleXmlNode(elem);
        } else {
            return null;
        }
    }

}
