/*
 * Converts a message-count protection description to and from a loop-protection XML element with
 * four attributes: active flag, interval, maximum count and interval unit. createElement writes
 * each value as a string and parse reads them back in the same form, so the two methods must stay
 * in step. Callers use is, which matches the element name case-insensitively, before calling
 * parse.
 */
package msh.app.lib.xml.nodes;

import msh.app.lib.protector.MessageCountProtectionReqDesc;
import msh.app.lib.req.desc.iface.IMessageCountProtectionReqDesc;
import msh.app.lib.xml.AbstractNode;
import msh.lib.base.IntervalUnitType;
import msh.lib.base.helpers.StringHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class LoopProtectionXmlNode extends AbstractNode {

    static String NODE_NAME = "loop-protection";
    static String ACTIVE_ATTR = "active";
    static String INTERVAL_ATTR = "interval";
    static String MAX_ATTR = "max";
    static String INTERVAL_UNIT_ATTR = "interval-unit";

    public LoopProtectionXmlNode(Element node) {
        super(node);
    }

    public static Element createElement(Document doc, IMessageCountProtectionReqDesc protection) {
        Element element = doc.createElement(NODE_NAME);
        element.setAttribute(ACTIVE_ATTR, Boolean.toString(protection.isActive()));
        element.setAttribute(INTERVAL_ATTR, Integer.toString(protection.getIntervalValue()));
        element.setAttribute(MAX_ATTR, Integer.toString(protection.getMaxValue()));
        element.setAttribute(INTERVAL_UNIT_ATTR, protection.getPer().toString() );
        return element;
    }

    public static IMessageCountProtectionReqDesc parse(Element ch) {
        boolean active = Boolean.parseBoolean(ch.getAttribute(ACTIVE_ATTR));
        // DOM getAttribute returns an empty string for a missing attribute, so Integer.parseInt
        // throws NumberFormatException when interval or max is absent. Boolean.parseBoolean
        // instead treats a missing or unrecognised active value as false.
        int interval = Integer.parseInt(ch.getAttribute(INTERVAL_ATTR));
        int max = Integer.parseInt(ch.getAttribute(MAX_ATTR));
        IntervalUnitType intervalUnit = IntervalUnitType.fromString(ch.getAttribute(INTERVAL_UNIT_ATTR));
        // The constructor takes max before interval, the reverse of the order they are read above,
        // so swapping the arguments would silently exchange the two values.
        return new MessageCountProtectionReqDesc(active, max, interval, intervalUnit);
    }


    public static boolean is(Element ch) {
        return StringHelper.equalsIgnoreCase(ch.getNodeName(), NODE_NAME);
    }

}
