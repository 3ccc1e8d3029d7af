/*
 * Converts a policy rules group to and from a "policy-rules" XML element, handing each child group
 * to PolicyRulesGroupXmlNode in both directions. createElement writes one child element per action
 * of the group. parse gathers the matching child elements, in document order, into a new
 * PolicyRulesGroup.
 */
package msh.app.lib.settings.policyrules;

import java.text.ParseException;

import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.policyrules.IPolicyRulesGroup;
import msh.app.lib.xml.AbstractNode;
import msh.lib.base.helpers.StringHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PolicyRulesXmlNode extends AbstractNode {
	private static String NAME = "policy-rules";

	public PolicyRulesXmlNode(Element node) {
		super(node);
	}

	public static Element createElement(Document doc, IPolicyRulesGroup policyRules) throws Exception {
		Element result = doc.createElement(NAME);
		for (IActionDesc action : policyRules.getActions()) {
			// Every action of the top-level group must itself be an IPolicyRulesGroup; any other
			// action type fails here with a ClassCastException.
			IPolicyRulesGroup rulesGroup = (IPolicyRulesGroup)action;
			Element groupElement = PolicyRulesGroupXmlNode.createElement(doc, rulesGroup);
			result.appendChild(groupElement);
		}
		return result;
	}

	public static boolean is(Element elem) {
		// The name match ignores case, so "Policy-Rules" is accepted as well.
		return StringHelper.equalsIgnoreCase(elem.getNodeName(), NAME);
	}

	public static IPolicyRulesGroup parse(Element el) throws ParseException {	
		PolicyRulesGroup rules = new PolicyRulesGroup();
		NodeList children = el.getChildNodes();
		for(int index=0; index<children.getLength(); index++) {
			Node child = children.item(index);
			// Text, comment and whitespace nodes are skipped, and element children that are not
			// groups are ignored without error.
			if(child instanceof Element) {
				Element ch = (Element)child;
				if(PolicyRulesGroupXmlNode.is(ch)) {
					IPolicyRulesGroup group = PolicyRulesGroupXmlNode.parse(ch);
					rules.getActions().add(group);					
				}
			}
		}
		return rules;
	}

}
