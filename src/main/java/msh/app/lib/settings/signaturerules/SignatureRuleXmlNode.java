/*
 * Turns one signature rule into a "rule" element and back. The name, active flag, id and Base64
 * description are stored as attributes, and the actions, conditions, exceptions and scheduler are
 * stored as child elements. The caller supplies the action and requirement processors for both
 * directions; here that caller is SignatureRulesXmlNode. parse builds a SignatureRule, accepts
 * missing attributes, and accepts child elements in any order.
 */
package msh.app.lib.settings.signaturerules;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.Base64;
import java.util.Optional;

import msh.app.lib.AnyOrAllType;
import msh.app.lib.action.iface.IActionDescCollection;
import msh.app.lib.iface.IRule;
import msh.app.lib.req.iface.IReqDescCollection;
import msh.app.lib.xml.AbstractNode;
import msh.app.lib.xml.ActionDescXmlProcessorBase;
import msh.app.lib.xml.ReqDescXmlProcessorBase;
import msh.app.lib.xml.nodes.SchedulerXmlNode;
import msh.lib.base.helpers.GuidHelper;
import msh.lib.base.helpers.StringHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SignatureRuleXmlNode extends AbstractNode {
	private final static String EXCEPTIONS_NODE = "exceptions";
	private final static String CONDITIONS_NODE = "conditions";
	/**
	 * On parse, these three child names are compared ignoring case.
	 */
	private final static String ACTIONS_NODE = "actions";	
	
	private static String NODE_NAME = "rule";
	private static String NAME_ATTR = "name";
	private static String ACTIVE_ATTR = "active";
	private static String TRUE = "true";
	private static String FALSE = "false";
	private static String ID_ATTR = "id";
	private static String DESCRIPTION_ATTR = "description";
	
	public SignatureRuleXmlNode(Element node) {
		super(node);
	}

	public static Element createElement(Document doc, IRule rule, ActionDescXmlProcessorBase actionsProcessor,
			ReqDescXmlProcessorBase reqProcessor) throws Exception {
		Element el = doc.createElement(NODE_NAME);
		el.setAttribute(NAME_ATTR, rule.getActionName());
		el.setAttribute(ACTIVE_ATTR, rule.isActive() ? TRUE : FALSE);
		el.setAttribute(ID_ATTR, rule.getId());
		// The description is Base64 of the UTF-8 bytes, so text with markup or newlines
		// survives as an attribute; null becomes an empty string.
		el.setAttribute(DESCRIPTION_ATTR, Base64.getEncoder().encodeToString(Optional.ofNullable(rule.getActionDescription()).orElse("").getBytes(StandardCharsets.UTF_8)));
		
		// Children are written in the order actions, conditions, exceptions, scheduler. parse does
		// not depend on this order.
		el.appendChild(actionsProcessor.createElement(doc, rule.getActions()));
		el.appendChild(reqProcessor.createElement(doc, rule.getConditions(), CONDITIONS_NODE));
		el.appendChild(reqProcessor.createElement(doc, rule.getExceptions(), EXCEPTIONS_NODE));
		el.appendChild(SchedulerXmlNode.createElement(doc, rule.getScheduler()));
		return el;
	}


	public static boolean is(Element elem) {
		return StringHelper.equalsIgnoreCase(elem.getNodeName(), NODE_NAME);
	}
	
	public static IRule parse(Element parent, ActionDescXmlProcessorBase actionsProcessor,
			ReqDescXmlProcessorBase reqProcessor) throws ParseException {
		SignatureRule rule = new SignatureRule();

		String name = parent.getAttribute(NAME_ATTR);
		rule.setActionName(name);
		String activeStr = parent.getAttribute(ACTIVE_ATTR);
		// Only "false", in any case, turns the rule off. For example, "FALSE" gives inactive,
		// while a missing attribute (an empty string) or "no" gives active.
		boolean active = !StringHelper.equalsIgnoreCase(activeStr, FALSE); 
		rule.setActive(active);
		
		String idStr = parent.getAttribute(ID_ATTR);
		// A missing or empty id is replaced by a fresh GuidHelper.random12 value, so such a rule
		// gets a different id each time the file is read.
		if(idStr == null || idStr.isEmpty()) {
			idStr = GuidHelper.random12();
		}
		rule.setId(idStr);
		
		// When the description attribute is absent, the rule's description is left as the
		// constructor set it.
		if(parent.hasAttribute(DESCRIPTION_ATTR)) {
			String descAttrStr = parent.getAttribute(DESCRIPTION_ATTR);
			try {
				// Text that is not valid Base64 makes decode throw, and the catch below then keeps
				// it as raw text. Plain text that happens to be valid Base64, such as "Test", is
				// decoded rather than kept.
				byte[] decoded =Base64.getDecoder().decode(descAttrStr);				
				rule.setActionDescription(new String(decoded, StandardCharsets.UTF_8));
			} catch(Exception ex) {
				rule.setActionDescription(descAttrStr);
			}
		}
				
		NodeList children = parent.getChildNodes();
		for(int index=0; index<children.getLength(); index++) {
			Node childNode = children.item(index);
			if(childNode instanceof Element ) {
				Element child = (Element)childNode;
				// If the same kind of child appears more than once, the later one replaces the
				// earlier one on the rule.
				if(StringHelper.equalsIgnoreCase(child.getNodeName(), ACTIONS_NODE)) {
					IActionDescCollection actions = actionsProcessor.parse(child);
					rule.setActions(actions);
				} else if(StringHelper.equalsIgnoreCase(child.getNodeName(), CONDITIONS_NODE)) {
					// Conditions are parsed with ALL as the AnyOrAllType argument, and exceptions
					// below are parsed with ANY.
					IReqDescCollection conditions = reqProcessor.parse(child, AnyOrAllType.ALL);
					rule.setConditions(conditions);
				} else if(StringHelper.equalsIgnoreCase(child.getNodeName(), EXCEPTIONS_NODE)) {
					IReqDescCollection exceptions = reqProcessor.parse(child, AnyOrAllType.ANY);
					rule.setExceptions(exceptions);
				} else if(SchedulerXmlNode.is(child)) {
					rule.setScheduler(SchedulerXmlNode.parse(child));
				}
			}
		}
		
		return rule;
	}

}
