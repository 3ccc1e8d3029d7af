/*
 * Converts the whole set of signature rules to and from a "signature-rules" element. Each rule is
 * handed to SignatureRuleXmlNode, which is always given the same shared requirement processor and
 * an action processor created on first use. parse collects the rules into a new
 * ActionDescCollection in document order. It then installs that collection on a new SignatureRules
 * object.
 */
package msh.app.lib.settings.signaturerules;

import java.text.ParseException;

import msh.app.lib.action.desc.ActionDescCollection;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.iface.IRule;
import msh.app.lib.signaturerules.ISignatureRules;
import msh.app.lib.xml.AbstractNode;
import msh.lib.base.helpers.StringHelper;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SignatureRulesXmlNode extends AbstractNode {
	/**
	 * One instance, shared by every rule in both directions.
	 */
	private final static SignatureReqDescXmlProcessor reqProc = new SignatureReqDescXmlProcessor();
	private static String NAME = "signature-rules";
	/**
	 * Stays null until getActionDescXmlProcessor first runs, and that one instance is reused
	 * afterwards.
	 */
	private static SignatureActionDescXmlProcessor actionProc=null;
	
	public SignatureRulesXmlNode(Element node) {
		super(node);
	}

	public static Element createElement(Document doc, ISignatureRules rules) throws DOMException, Exception {
		Element result = doc.createElement(NAME);
		for (IActionDesc action : rules.getActions()) {
			// Every entry in the set must be an IRule; any other type fails here with a
			// ClassCastException.
			IRule rule = (IRule)action;
			Element ruleElement = SignatureRuleXmlNode.createElement(doc, rule, getActionDescXmlProcessor(), reqProc);
			result.appendChild(ruleElement);
		}
		return result;
	}
	
	public static boolean is(Element elem) {
		return StringHelper.equalsIgnoreCase(elem.getNodeName(), NAME);
	}

	public static ISignatureRules parse(Element el) throws ParseException {	
		ISignatureRules signatures = new SignatureRules();
		ActionDescCollection rules = new ActionDescCollection();
		NodeList children = el.getChildNodes();
		for(int index=0; index<children.getLength(); index++) {
			Node child = children.item(index);
			if(child instanceof Element) {
				Element ch = (Element)child;
				// Children that are not "rule" elements are skipped, and an empty element yields
				// an empty rule collection.
				if(SignatureRuleXmlNode.is(ch)) {
					IRule rule = SignatureRuleXmlNode.parse(ch, getActionDescXmlProcessor(), reqProc);					
					rules.add(rule);
				} 
			}
		}
		signatures.setActions(rules);
		return signatures;
	}

	/**
	 * Lazily creates the action processor on the first call and returns the same instance on every
	 * later call.
	 */
	private static SignatureActionDescXmlProcessor getActionDescXmlProcessor() {
		if(actionProc==null) {
			actionProc = new SignatureActionDescXmlProcessor();
		}
		return actionProc;
	}	
}
