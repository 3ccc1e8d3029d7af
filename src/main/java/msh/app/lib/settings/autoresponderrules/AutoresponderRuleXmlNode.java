/*
 * Writes one autoresponder rule as a "rule" element and reads it back into an AutoresponderRule.
 * createElement stores the name, active flag, id and a Base64 form of the description as
 * attributes, then adds children for actions, conditions, exceptions, scheduler and next action.
 * parse reverses this, matching children by name without regard to order, and both methods take
 * the same processor pair so that actions and requirements are written and read by the same
 * converters.
 */
package msh.app.lib.settings.autoresponderrules;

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
import msh.app.lib.xml.nodes.NextActionNode;
import msh.app.lib.xml.nodes.SchedulerXmlNode;
import msh.lib.base.helpers.GuidHelper;
import msh.lib.base.helpers.StringHelper;

import org.apache.commons.lang3.BooleanUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AutoresponderRuleXmlNode extends AbstractNode {
	static String EXCEPTIONS_NODE = "exceptions";
	static String CONDITIONS_NODE = "conditions";
	static String ACTIONS_NODE = "actions";
	static String RULE_NODE_NAME = "rule";

	static String NAME_ATTR = "name";
	static String ACTIVE_ATTR = "active";

	static String TRUE = "true";
	static String FALSE = "false";

	static String ID_ATTR = "id";
	static String DESCRIPTION_ATTR = "description";

	public AutoresponderRuleXmlNode(Element node) {
		super(node);
	}

	public static Element createElement(Document doc, IRule rule, ActionDescXmlProcessorBase actionsProcessor,
			ReqDescXmlProcessorBase reqProcessor) throws Exception {
		Element el = doc.createElement(RULE_NODE_NAME);
		el.setAttribute(NAME_ATTR, rule.getActionName());
		// Written as "true" or "false"; parse reads it with BooleanUtils.toBoolean, so a missing
		// attribute means the rule is inactive.
		el.setAttribute(ACTIVE_ATTR, rule.isActive() ? TRUE : FALSE);
		el.setAttribute(ID_ATTR, rule.getId());
		// The description is stored as Base64 of its UTF-8 bytes, so line breaks survive inside
		// the attribute; for example "Hi" is written as "SGk=", and a null description is written
		// as an empty string.
		el.setAttribute(DESCRIPTION_ATTR,
			Base64.getEncoder().encodeToString(Optional.ofNullable(rule.getActionDescription())
				.orElse("").getBytes(StandardCharsets.UTF_8)));
				
		el.appendChild(actionsProcessor.createElement(doc, rule.getActions()));
		// Conditions and exceptions use the same processor and differ only by the element name
		// passed in.
		el.appendChild(reqProcessor.createElement(doc, rule.getConditions(), CONDITIONS_NODE));
		el.appendChild(reqProcessor.createElement(doc, rule.getExceptions(), EXCEPTIONS_NODE));
		el.appendChild(SchedulerXmlNode.createElement(doc, rule.getScheduler()));
		el.appendChild(NextActionNode.createElement(doc, rule));

		return el;
	}

	public static boolean is(Element elem) {
		return StringHelper.equalsIgnoreCase(elem.getNodeName(), RULE_NODE_NAME);
	}

	public static IRule parse(Element parent, ActionDescXmlProcessorBase actionsProcessor,
			ReqDescXmlProcessorBase reqProcessor) throws ParseException {
		AutoresponderRule rule = new AutoresponderRule();
		String name = parent.getAttribute(NAME_ATTR);
		rule.setActionName(name);

		boolean active = BooleanUtils.toBoolean(parent.getAttribute(ACTIVE_ATTR));
		rule.setActive(active);

		String idStr = parent.getAttribute(ID_ATTR);
		// DOM returns "" for an absent attribute, so a rule without an id receives a new random id
		// on every parse until it is saved with one.
		if (idStr.isEmpty()) {
			idStr = GuidHelper.random12();
		}
		rule.setId(idStr);

		// Without the attribute, the rule's description stays at its default.
		if (parent.hasAttribute(DESCRIPTION_ATTR)) {
			String descAttrStr = parent.getAttribute(DESCRIPTION_ATTR);
			// Text that is not valid Base64 makes decode throw, and the raw attribute text is kept
			// as the description.
			try {
				byte[] parseBase64Binary = Base64.getDecoder().decode(descAttrStr);
				rule.setActionDescription(new String(parseBase64Binary, StandardCharsets.UTF_8));
			} catch (Exception ex) {
				rule.setActionDescription(descAttrStr);
			}
		}

		NodeList children = parent.getChildNodes();
		for (int index = 0; index < children.getLength(); index++) {
			Node childNode = children.item(index);
			if (!(childNode instanceof Element))
				continue;

			Element child = (Element) childNode;
			if (StringHelper.equalsIgnoreCase(child.getNodeName(), ACTIONS_NODE)) {
				IActionDescCollection actions = actionsProcessor.parse(child);
				rule.setActions(actions);
			} else if (StringHelper.equalsIgnoreCase(child.getNodeName(), CONDITIONS_NODE)) {
				// The requirement processor receives ALL for conditions and ANY for exceptions as
				// their mode of combination.
				IReqDescCollection conditions = reqProcessor.parse(child, AnyOrAllType.ALL);
				rule.setConditions(conditions);
			} else if (StringHelper.equalsIgnoreCase(child.getNodeName(), EXCEPTIONS_NODE)) {
				IReqDescCollection exceptions = reqProcessor.parse(child, AnyOrAllType.ANY);
				rule.setExceptions(exceptions);
			} else if (NextActionNode.is(child)) {
				rule.setNextRule(NextActionNode.parse(child));
			} else if (SchedulerXmlNode.is(child)) {
				rule.setScheduler(SchedulerXmlNode.parse(child));
			}
		}

		return rule;
	}

}
