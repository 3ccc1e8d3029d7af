/*
 * Writes a rule as a "rule" element and reads one back as a DisclaimerRule. Name, active flag, id
 * and a Base64 UTF-8 description are stored as attributes. Actions, conditions, exceptions,
 * scheduler, next action and, for disclaimer rules, the no-duplicates setting are stored as child
 * elements. Reading is lenient: child order does not matter, names match in any letter case, and
 * unknown children are ignored.
 */
package msh.app.lib.settings.disclaimerrules;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.Base64;
import java.util.Optional;

import msh.app.lib.AnyOrAllType;
import msh.app.lib.action.desc.NextActionDesc;
import msh.app.lib.action.iface.IActionDescCollection;
import msh.app.lib.disclaimerrules.IDisclaimerRule;
import msh.app.lib.iface.IRule;
import msh.app.lib.req.desc.DisclaimerNoDuplicatesDesc;
import msh.app.lib.req.iface.IReqDescCollection;
import msh.app.lib.xml.AbstractNode;
import msh.app.lib.xml.ActionDescXmlProcessorBase;
import msh.app.lib.xml.ReqDescXmlProcessorBase;
import msh.app.lib.xml.nodes.DisclaimerNoDuplicatesXmlNode;
import msh.app.lib.xml.nodes.NextActionNode;
import msh.app.lib.xml.nodes.SchedulerXmlNode;
import msh.lib.base.helpers.GuidHelper;
import msh.lib.base.helpers.StringHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DisclaimerRuleXmlNode extends AbstractNode {

	private static final String EXCEPTIONS_NODE = "exceptions";
	private static final String CONDITIONS_NODE = "conditions";
	private static final String ACTIONS_NODE = "actions";

	private static String NODE_NAME = "rule";
	private static String NAME_ATTR = "name";
	private static String ACTIVE_ATTR = "active";
	private static String TRUE = "true";
	private static String FALSE = "false";
	private static String ID_ATTR = "id";
	private static String DESCRIPTION_ATTR = "description";

	public DisclaimerRuleXmlNode(Element node) {
		super(node);
	}

	public static Element createElement(Document doc, IRule rule,
			ActionDescXmlProcessorBase actionsProcessor, ReqDescXmlProcessorBase reqProcessor)
			throws Exception {

		Element el = doc.createElement(NODE_NAME);
		el.setAttribute(NAME_ATTR, rule.getActionName());
		el.setAttribute(ACTIVE_ATTR, rule.isActive() ? TRUE : FALSE);
		el.setAttribute(ID_ATTR, rule.getId());
		// A null description is stored as an empty string; for example, "Hi" is written as "SGk=".
		el.setAttribute(DESCRIPTION_ATTR,
				Base64.getEncoder().encodeToString(
						Optional.ofNullable(rule.getActionDescription()).orElse("").getBytes(StandardCharsets.UTF_8)));
		el.appendChild(actionsProcessor.createElement(doc, rule.getActions()));
		el.appendChild(reqProcessor.createElement(doc, rule.getConditions(), CONDITIONS_NODE));
		el.appendChild(reqProcessor.createElement(doc, rule.getExceptions(), EXCEPTIONS_NODE));
		el.appendChild(SchedulerXmlNode.createElement(doc, rule.getScheduler()));
		Element next = NextActionNode.createElement(doc, rule);
		el.appendChild(next);
		// The no-duplicates child is written only for disclaimer rules. parse always builds a
		// DisclaimerRule, so a rule written without this child reads back with the default
		// setting.
		if (rule instanceof IDisclaimerRule) {
			Element no = DisclaimerNoDuplicatesXmlNode.createElement(doc,
					((IDisclaimerRule) rule).getDisclaimerNoDuplicates());
			el.appendChild(no);
		}
		return el;
	}

	public static boolean is(Element elem) {
		return StringHelper.equalsIgnoreCase(elem.getNodeName(), NODE_NAME);
	}

	public static IRule parse(Element parent, ActionDescXmlProcessorBase actionsProcessor,
			ReqDescXmlProcessorBase reqProcessor) throws ParseException {

		DisclaimerRule rule = new DisclaimerRule();

		String name = parent.getAttribute(NAME_ATTR);
		rule.setActionName(name);

		String activeStr = parent.getAttribute(ACTIVE_ATTR);
		// The rule is active unless the attribute equals "false" in any case: "FALSE" gives
		// inactive, while a missing attribute or "no" gives active.
		boolean active = !StringHelper.equalsIgnoreCase(activeStr, FALSE);
		rule.setActive(active);

		String idStr = parent.getAttribute(ID_ATTR);
		// A rule without an id gets a new random id on every parse, so the id stays the same only
		// after the rule is saved again.
		if (idStr == null || idStr.isEmpty()) {
			idStr = GuidHelper.random12();
		}
		rule.setId(idStr);

		if (parent.hasAttribute(DESCRIPTION_ATTR)) {
			String descAttrStr = parent.getAttribute(DESCRIPTION_ATTR);
			// Text that is not valid Base64 is kept as it stands, so plain-text descriptions still
			// load; text that happens to be valid Base64 is decoded.
			try {
				byte[] decodedBytes = Base64.getDecoder().decode(descAttrStr);
				rule.setActionDescription(new String(decodedBytes, StandardCharsets.UTF_8));
			} catch (Exception ex) {
				rule.setActionDescription(descAttrStr);
			}
		}

		NodeList children = parent.getChildNodes();
		// Only direct children are examined. If a kind of child appears twice, the later one
		// replaces the earlier.
		for (int index = 0; index < children.getLength(); index++) {
			Node childNode = children.item(index);

			if (childNode instanceof Element) {
				Element child = (Element) childNode;
				if (StringHelper.equalsIgnoreCase(child.getNodeName(), ACTIONS_NODE)) {
					IActionDescCollection actions = actionsProcessor.parse(child);
					rule.setActions(actions);
				} else if (StringHelper.equalsIgnoreCase(child.getNodeName(), CONDITIONS_NODE)) {
					// Conditions are combined with ALL and exceptions with ANY, so every condition
					// must hold, while one matching exception is enough.
					IReqDescCollection conditions = reqProcessor.parse(child, AnyOrAllType.ALL);
					rule.setConditions(conditions);
				} else if (StringHelper.equalsIgnoreCase(child.getNodeName(), EXCEPTIONS_NODE)) {
					IReqDescCollection exceptions = reqProcessor.parse(child, AnyOrAllType.ANY);
					rule.setExceptions(exceptions);
				} else if (NextActionNode.is(child)) {
					NextActionDesc next = NextActionNode.parse(child);
					rule.setNextAction(next);
				} else if (DisclaimerNoDuplicatesXmlNode.is(child)) {
					DisclaimerNoDuplicatesDesc no = DisclaimerNoDuplicatesXmlNode.parse(child);
					rule.setDisclaimerNoDuplicates(no);
				} else if (SchedulerXmlNode.is(child)) {
					rule.setScheduler(SchedulerXmlNode.parse(child));
				}
			}
		}
		return rule;
	}

}
