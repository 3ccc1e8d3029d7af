/*
 * Serialises a rule to a rule element and rebuilds it, handing each part to helper node classes
 * and to the supplied action and requirement processors. createElement writes the name, active
 * flag, id and an optional Base64 description as attributes, then appends the actions, conditions,
 * exceptions, scheduler and go-next children. parse reads the same attributes with lenient
 * defaults and dispatches each direct child by element name, so child order does not matter and
 * unknown children are ignored.
 */
package msh.app.lib.xml.nodes;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.Base64;

import msh.app.lib.AnyOrAllType;
import msh.app.lib.Rule;
import msh.app.lib.action.desc.NextActionDesc;
import msh.app.lib.action.iface.IActionDescCollection;
import msh.app.lib.iface.IRule;
import msh.app.lib.req.iface.IReqDescCollection;
import msh.app.lib.xml.AbstractNode;
import msh.app.lib.xml.ActionDescXmlProcessorBase;
import msh.app.lib.xml.ReqDescXmlProcessorBase;
import msh.lib.base.helpers.GuidHelper;
import msh.lib.base.helpers.StringHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RuleXmlNode extends AbstractNode {
    private static final String EXCEPTIONS_NODE = "exceptions";
    private static final String CONDITIONS_NODE = "conditions";
    private static final String ACTIONS_NODE = "actions";
    private static final String NODE_NAME = "rule";
    private static final String NAME_ATTR = "name";
    private static final String ACTIVE_ATTR = "active";
    private static final String TRUE_VALUE = "true";
    private static final String FALSE_VALUE = "false";
    private static final String ID_ATTR = "id";
    private static final String DESCRIPTION_ATTR = "description";

    public RuleXmlNode(Element node) {
        super(node);
    }

    public static Element createElement(Document doc, IRule rule, ActionDescXmlProcessorBase actionsProcessor,
                                        ReqDescXmlProcessorBase reqProcessor) throws Exception {

        Element el = doc.createElement(NODE_NAME);

        el.setAttribute(NAME_ATTR, rule.getActionName());
        el.setAttribute(ACTIVE_ATTR, rule.isActive() ? TRUE_VALUE : FALSE_VALUE);
        el.setAttribute(ID_ATTR, rule.getId());
        String actionDescription = rule.getActionDescription();
        if (actionDescription != null) {
            // The description is Base64-encoded from its UTF-8 bytes, so any text, including
            // newlines or quotes, survives as an attribute value; parse reverses this.
            el.setAttribute(DESCRIPTION_ATTR, Base64.getEncoder().encodeToString(actionDescription.getBytes(StandardCharsets.UTF_8)));
        }

        el.appendChild(actionsProcessor.createElement(doc, rule.getActions()));
        // Conditions and exceptions share one processor and differ only by the element name passed
        // here; parse uses those names to decide which collection each child fills.
        el.appendChild(reqProcessor.createElement(doc, rule.getConditions(), CONDITIONS_NODE));
        el.appendChild(reqProcessor.createElement(doc, rule.getExceptions(), EXCEPTIONS_NODE));
        el.appendChild(SchedulerXmlNode.createElement(doc, rule.getScheduler()));
        // The whole rule is passed because NextActionNode reads the next-action settings from it
        // through getNextAction.
        el.appendChild(NextActionNode.createElement(doc, rule));

        return el;
    }

    public static boolean is(Element elem) {
        return StringHelper.equalsIgnoreCase(elem.getNodeName(), NODE_NAME);
    }

    public static IRule parse(Element parent,
                              ActionDescXmlProcessorBase actionsProcessor, ReqDescXmlProcessorBase reqProcessor)
            throws ParseException {

        Rule rule = new Rule();

        String name = parent.getAttribute(NAME_ATTR);
        rule.setActionName(name);

        String activeStr = parent.getAttribute(ACTIVE_ATTR);
        // Only an explicit "false" in any case deactivates the rule. For example, active="FALSE"
        // gives false, while a missing attribute (read as "") gives true.
        boolean active = !StringHelper.equalsIgnoreCase(activeStr, FALSE_VALUE);
        rule.setActive(active);

        String idStr = parent.getAttribute(ID_ATTR);
        // A missing id reads as an empty string, so the rule gets a fresh random id; an id
        // generated this way differs each time the same document is parsed.
        if (idStr == null || idStr.isEmpty()) {
            idStr = GuidHelper.random12();
        }

        rule.setId(idStr);

        if (parent.hasAttribute(DESCRIPTION_ATTR)) {
            String descAttrStr = parent.getAttribute(DESCRIPTION_ATTR);
            try {
                // decode throws IllegalArgumentException on text that is not valid Base64; the
                // catch then keeps the raw attribute text, so a plain-text description is still
                // accepted.
                byte[] parseBase64Binary = Base64.getDecoder().decode(descAttrStr);
                rule.setActionDescription(new String(parseBase64Binary, StandardCharsets.UTF_8));
            } catch (Exception ex) {
                rule.setActionDescription(descAttrStr);
            }

        }

        NodeList children = parent.getChildNodes();
        // Only Element children are dispatched, so whitespace text and comment nodes are skipped;
        // if a child name repeats, the later child's value replaces the earlier one on the rule.
        for (int i = 0; i < children.getLength(); i++) {
            Node childNode = children.item(i);
            if (childNode instanceof Element) {
                Element child = (Element) childNode;
                if (StringHelper.equalsIgnoreCase(child.getNodeName(), ACTIONS_NODE)) {
                    IActionDescCollection actions = actionsProcessor.parse(child);
                    rule.setActions(actions);

                } else if (StringHelper.equalsIgnoreCase(child.getNodeName(), CONDITIONS_NODE)) {
                    // Conditions are parsed with AnyOrAllType.ALL and exceptions with
                    // AnyOrAllType.ANY; this choice is fixed here and is not read from the XML.
                    IReqDescCollection conditions = reqProcessor.parse(child, AnyOrAllType.ALL);
                    rule.setConditions(conditions);

                } else if (StringHelper.equalsIgnoreCase(child.getNodeName(), EXCEPTIONS_NODE)) {
                    IReqDescCollection exceptions = reqProcessor.parse(child, AnyOrAllType.ANY);
                    rule.setExceptions(exceptions);
                } else if (NextActionNode.is(child)) {
                    NextActionDesc next = NextActionNode.parse(child);
                    rule.setNextAction(next);
                } else if (SchedulerXmlNode.is(child)) {
                    rule.setScheduler(SchedulerXmlNode.parse(child));
                }
            }
        }

        return rule;
    }

}
