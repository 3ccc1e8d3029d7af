/*
 * Reads and writes the "disclaimer-rules" element as a sequence of rule elements and hands each
 * rule to DisclaimerRuleXmlNode. The requirement processor is built once when the class loads. The
 * action processor is built on first use and reused after that.
 */
package msh.app.lib.settings.disclaimerrules;

import java.text.ParseException;

import msh.app.lib.action.desc.ActionDescCollection;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.disclaimerrules.IDisclaimerRules;
import msh.app.lib.iface.IRule;
import msh.app.lib.xml.AbstractNode;
import msh.lib.base.helpers.StringHelper;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DisclaimerRulesXmlNode extends AbstractNode {

	private static final String NAME = "disclaimer-rules";

	private static final DisclaimerReqDescXmlProcessor reqProc = new DisclaimerReqDescXmlProcessor();

	private static DisclaimerActionDescXmlProcessor actionProc = null;

	public DisclaimerRulesXmlNode(Element node) {
		super(node);
	}

	public static Element createElement(Document doc, IDisclaimerRules rules)
			throws DOMException, Exception {

		Element result = doc.createElement(NAME);

		for (IActionDesc at : rules.getActions()) {
			// Every entry in the rules' action list must be an IRule; any other type fails this
			// cast.
			IRule rule = (IRule) at;
			Element ruleElement = DisclaimerRuleXmlNode.createElement(doc, rule,
					getActionDescXmlProcessor(), reqProc);
			result.appendChild(ruleElement);
		}
		return result;
	}

	public static boolean is(Element elem) {
		return StringHelper.equalsIgnoreCase(elem.getNodeName(), NAME);
	}

	public static IDisclaimerRules parse(Element el) throws ParseException {

		IDisclaimerRules disclaimers = new DisclaimerRules();
		ActionDescCollection rules = new ActionDescCollection();

		NodeList children = el.getChildNodes();
		for (int index = 0; index < children.getLength(); index++) {
			Node child = children.item(index);
			// Text, comments and elements other than rule are skipped, and rules keep their
			// document order.
			if (!(child instanceof Element)) {
				continue;
			}
			Element ch = (Element) child;
			if (!DisclaimerRuleXmlNode.is(ch)) {
				continue;
			}
			IRule rule = DisclaimerRuleXmlNode.parse(ch, getActionDescXmlProcessor(), reqProc);
			rules.add(rule);
		}
		disclaimers.setActions(rules);
		return disclaimers;
	}

	/**
	 * Builds the processor on the first call and stores it in the static field for every later
	 * call.
	 */
	private static DisclaimerActionDescXmlProcessor getActionDescXmlProcessor() {
		if (actionProc == null) {
			actionProc = new DisclaimerActionDescXmlProcessor();
		}
		return actionProc;
	}

}
