/*
 * Converts the whole rule set to and from an "autoresponder-rules" element that holds one "rule"
 * child for each rule. Both directions use the same two static processors, which all calls share.
 * createElement casts every action to IRule, so the rule set's action list must contain only
 * rules. parse collects the rule children in document order and skips every other child.
 */
package msh.app.lib.settings.autoresponderrules;

import java.text.ParseException;

import msh.app.lib.action.desc.ActionDescCollection;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.autoresponderrules.IAutoresponderRules;
import msh.app.lib.iface.IRule;
import msh.app.lib.xml.AbstractNode;
import msh.lib.base.helpers.StringHelper;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AutoresponderRulesXmlNode extends AbstractNode {
	
	private static final String NAME = "autoresponder-rules";
	/**
	 * Built once when the class loads and shared by createElement and parse, so reading and
	 * writing always use the same converters.
	 */
	private static final AutoresponderActionDescXmlProcessor actionProc = new AutoresponderActionDescXmlProcessor();
	private static final AutoresponderReqDescXmlProcessor REQ_DESC_XML_PROCESSOR = new AutoresponderReqDescXmlProcessor();

	public AutoresponderRulesXmlNode(Element node) {
		super(node);
	}
	
	public static Element createElement(Document doc, IAutoresponderRules rules) throws DOMException, Exception {
		Element result = doc.createElement(NAME);
		for (IActionDesc at : rules.getActions()) {
			// Throws ClassCastException if the collection holds an action that is not an IRule.
			IRule rule = (IRule)at;
			Element createElement = AutoresponderRuleXmlNode.createElement(doc, rule, actionProc, REQ_DESC_XML_PROCESSOR);
			result.appendChild(createElement);			
		}
		return result;
	}
	
	public static boolean is(Element elem) {
		return StringHelper.equalsIgnoreCase(elem.getNodeName(), NAME);
	}
	
	public static IAutoresponderRules parse(Element el) throws ParseException {
		AutoresponderRules autoresponderRules = new AutoresponderRules();
		ActionDescCollection rules = new ActionDescCollection();
		
		NodeList children = el.getChildNodes();
		for (int index=0; index < children.getLength(); index++) {
			Node child = children.item(index);
			if (child instanceof Element) {
				Element ch = (Element)child;
				if (AutoresponderRuleXmlNode.is(ch)) {
					IRule rule = AutoresponderRuleXmlNode.parse(ch, actionProc, REQ_DESC_XML_PROCESSOR);
					rules.add(rule);
				}
			}
		}

		// The parsed collection replaces any actions the new rule set started with.
		autoresponderRules.setActions(rules);
		
		return autoresponderRules;
	}

}
