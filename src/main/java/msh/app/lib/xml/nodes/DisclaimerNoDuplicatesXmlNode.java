/*
 * Converts DisclaimerNoDuplicatesDesc to and from a no-duplicates element that has an active flag
 * and a numeric sensitivity attribute. createElement, parse and the name check in is() are
 * independent static helpers.
 */
package msh.app.lib.xml.nodes;

import msh.app.lib.req.desc.DisclaimerNoDuplicatesDesc;
import msh.app.lib.xml.AbstractNode;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DisclaimerNoDuplicatesXmlNode extends AbstractNode {

    private static final String FALSE_VALUE = "false";
    private static final String TRUE_VALUE = "true";

    public static final String NODE_NAME = "no-duplicates";
    public static final String ATTR_ENABLED = "active";
    public static final String ATTR_SENSITIVITY = "sensitivity";

    public DisclaimerNoDuplicatesXmlNode(Element node) {
        super(node);
    }

    public static Element createElement(Document doc, DisclaimerNoDuplicatesDesc desc) {
        // -> section no-duplicates
        Element el = doc.createElement(NODE_NAME);
        el.setAttribute(ATTR_ENABLED, desc.isEnabled() ? TRUE_VALUE : FALSE_VALUE);
        el.setAttribute(ATTR_SENSITIVITY, String.format("%d", desc.getSensitivity()));
        return el;
    }

    public static DisclaimerNoDuplicatesDesc parse(Element el) {
        // basic params
        String enabledStr = el.getAttribute(ATTR_ENABLED);
        String sensitivityStr = el.getAttribute(ATTR_SENSITIVITY);
        // parse
        boolean enabled = enabledStr.equalsIgnoreCase(TRUE_VALUE);
        // Unlike the flag, sensitivity has no fallback: a missing or non-numeric value makes
        // Integer.parseInt throw NumberFormatException out of parse. By contrast, active="TRUE"
        // and active="true" both count as enabled, and any other text counts as disabled.
        int sensitivty = Integer.parseInt(sensitivityStr);

        return new DisclaimerNoDuplicatesDesc(enabled, sensitivty);
    }

    public static boolean is(Element el) {
        return el.getNodeName().equalsIgnoreCase(NODE_NAME);
    }

}
