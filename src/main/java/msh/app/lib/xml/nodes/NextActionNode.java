/*
 * Maps a rule's next-action settings to a go-next element with if-applied and if-not-applied
 * flags, and back again. createElement takes the settings from the action through getNextAction
 * and writes the literal strings "true" or "false". parse accepts "true" in any letter case and
 * treats every other value, including a missing attribute, as false.
 */
package msh.app.lib.xml.nodes;

import msh.app.lib.action.desc.NextActionDesc;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.xml.AbstractNode;
import msh.lib.base.helpers.StringHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NextActionNode extends AbstractNode {
    public static final String NODE_NAME = "go-next";
    public static final String NODE_APPLIED_ATTR = "if-applied";
    public static final String NODE_NOT_APPLIED_ATTR = "if-not-applied";
    private static final String FALSE_VALUE = "false";
    private static final String TRUE_VALUE = "true";

    public NextActionNode(Element node) {
        super(node);
    }

    public static Element createElement(Document doc, IActionDesc action) {

        NextActionDesc next = action.getNextAction();
        Element el = doc.createElement(NODE_NAME);

        el.setAttribute(NODE_APPLIED_ATTR, next.isIfApplied() ? TRUE_VALUE : FALSE_VALUE);
        el.setAttribute(NODE_NOT_APPLIED_ATTR, next.isIfNotApplied() ? TRUE_VALUE : FALSE_VALUE);

        return el;
    }

    public static NextActionDesc parse(Element ch) {

        String appliedStr = ch.getAttribute(NODE_APPLIED_ATTR);
        String notAppliedStr = ch.getAttribute(NODE_NOT_APPLIED_ATTR);

        // For example, if-applied="TRUE" gives true, while "yes" or an absent attribute gives
        // false.
        boolean applied = StringHelper.equalsIgnoreCase(appliedStr, TRUE_VALUE);
        boolean notApplied = StringHelper.equalsIgnoreCase(notAppliedStr, TRUE_VALUE);

        return new NextActionDesc(applied, notApplied);

    }

    public static boolean is(Element ch) {
        return StringHelper.equalsIgnoreCase(ch.getNodeName(), NODE_NAME);
    }

}
