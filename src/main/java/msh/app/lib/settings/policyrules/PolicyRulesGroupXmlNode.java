/*
 * Reads and writes a policy rules group as a "group" XML element. createElement writes the name,
 * active and id attributes, then one rule child per action, then the next-action child. parse
 * walks the children, turning rule elements into rules and a next-action element into the group's
 * next action, and fills in defaults for a missing active flag or id. Both directions hand rules
 * to RuleXmlNode with the same two processors: the condition processor is built once at class
 * load, and the action processor is built on first use and then reused.
 */
package msh.app.lib.settings.policyrules;

import java.text.ParseException;

import msh.app.lib.action.desc.ActionDescCollection;
import msh.app.lib.action.desc.NextActionDesc;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.action.iface.IActionDescCollection;
import msh.app.lib.iface.IRule;
import msh.app.lib.policyrules.IPolicyRulesGroup;
import msh.app.lib.xml.AbstractNode;
import msh.app.lib.xml.nodes.NextActionNode;
import msh.app.lib.xml.nodes.RuleXmlNode;
import msh.lib.base.helpers.GuidHelper;
import msh.lib.base.helpers.StringHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PolicyRulesGroupXmlNode extends AbstractNode {
    private static final PolicyReqDescXmlProcessor reqProc;
    private static final String NODE_NAME = "group";
    private static final String NAME_ATTR = "name";
    private static final String ACTIVE_ATTR = "active";
    private static final String TRUE = "true";
    private static final String FALSE = "false";
    private static final String ID_ATTR = "id";
    /**
     * Stays null until getActionDescXmlProcessor first runs, and is read only through that method.
     */
    private static PolicyActionDescXmlProcessor actionProc = null;

    static {
        reqProc = new PolicyReqDescXmlProcessor();
    }

    public PolicyRulesGroupXmlNode(final Element node) {
        super(node);
    }

    public static Element createElement(final Document doc, final IPolicyRulesGroup group) throws Exception {
        final Element el = doc.createElement(PolicyRulesGroupXmlNode.NODE_NAME);
        el.setAttribute(PolicyRulesGroupXmlNode.NAME_ATTR, group.getActionName());
        el.setAttribute(PolicyRulesGroupXmlNode.ACTIVE_ATTR, group.isActive() ? PolicyRulesGroupXmlNode.TRUE : PolicyRulesGroupXmlNode.FALSE);
        el.setAttribute(PolicyRulesGroupXmlNode.ID_ATTR, group.getId());

        final IActionDescCollection actions = group.getActions();
        for (final IActionDesc action : actions) {
            // Because of this cast, every action in the group must be an IRule, or a
            // ClassCastException is thrown.
            el.appendChild(RuleXmlNode.createElement(doc, (IRule)action, PolicyRulesGroupXmlNode.getActionDescXmlProcessor(), reqProc));
        }

        // Written after all the rules, so the next-action element is always the last child.
        el.appendChild(NextActionNode.createElement(doc, group));
        return el;
    }

    public static boolean is(final Element elem) {
        return StringHelper.equalsIgnoreCase(elem.getNodeName(), PolicyRulesGroupXmlNode.NODE_NAME);
    }

    public static IPolicyRulesGroup parse(final Element el) throws ParseException {
        final PolicyRulesGroup group = new PolicyRulesGroup();
        final ActionDescCollection rules = new ActionDescCollection();
        final String name = el.getAttribute(PolicyRulesGroupXmlNode.NAME_ATTR);
        group.setActionName(name);

        final String activeStr = el.getAttribute(PolicyRulesGroupXmlNode.ACTIVE_ATTR);
        // Only "false", in any case, turns the group off. A missing attribute reads as an empty
        // string under DOM, so "" and "no" give an active group while "False" gives an inactive
        // one.
        final boolean active = !StringHelper.equalsIgnoreCase(activeStr, PolicyRulesGroupXmlNode.FALSE);
        group.setActive(active);

        String idStr = el.getAttribute(PolicyRulesGroupXmlNode.ID_ATTR);
        // A missing or empty id gets a new random one, so parsing the same id-less element twice
        // gives two different ids.
        if (idStr == null || idStr.isEmpty()) {
            idStr = GuidHelper.random12();
        }
        group.setId(idStr);

        final NodeList children = el.getChildNodes();
        for (int index = 0; index < children.getLength(); index++) {
            final Node child = children.item(index);
            // Text and comment nodes are skipped, and so are elements that are neither rules nor
            // next actions. If several next-action elements appear, the last one wins.
            if (child instanceof Element) {
                final Element ch = (Element)child;
                if (RuleXmlNode.is(ch)) {
                    final IRule rule = RuleXmlNode.parse(ch, PolicyRulesGroupXmlNode.getActionDescXmlProcessor(), reqProc);
                    rules.add(rule);

                } else if (NextActionNode.is(ch)) {
                    final NextActionDesc next = NextActionNode.parse(ch);
                    group.setNextAction(next);
                }
            }
        }

        group.setActions(rules);
        return group;
    }

    private static PolicyActionDescXmlProcessor getActionDescXmlProcessor() {
        if (PolicyRulesGroupXmlNode.actionProc == null) {
            PolicyRulesGroupXmlNode.actionProc = new PolicyActionDescXmlProcessor();
        }
        return PolicyRulesGroupXmlNode.actionProc;
    }
}
