/*
 * Converts a "send-copy" element to and from a ForwardMessageActionDesc. The element carries
 * sender, recipient, subject and template attributes, plus a boolean "separator" flag. parse
 * passes the four strings to the constructor and then sets the flag. createElement writes all five
 * attributes, with the flag written as "true" or "false".
 */
package msh.app.lib.xml.actions;

import msh.app.lib.action.desc.ForwardMessageActionDesc;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.xml.iface.IActionDescXml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ForwardMessageActionDescXml implements IActionDescXml {
    private static final String FORWARD_NODE = "send-copy";
    private static final String FORWARD_FROM_ATTR = "from";
    private static final String FORWARD_TO_ATTR = "to";
    private static final String FORWARD_SUBJECT_ATTR = "subject";
    private static final String FORWARD_TEMPLATE_ATTR = "template";
    private static final String FORWARD_SEPARATOR_ATTR = "separator";

    @Override
    public String getNodeName() {
        return FORWARD_NODE;
    }

    @Override
    public IActionDesc parse(Element el) {
        // A missing attribute gives an empty string, so the constructor never receives null from
        // these reads.
        String from = el.getAttribute(FORWARD_FROM_ATTR);
        String to = el.getAttribute(FORWARD_TO_ATTR);
        String subject = el.getAttribute(FORWARD_SUBJECT_ATTR);
        String template = el.getAttribute(FORWARD_TEMPLATE_ATTR);

        ForwardMessageActionDesc desc = new ForwardMessageActionDesc(from, to, subject, template);
        // The separator is on unless the attribute is exactly "false" in any letter case. A
        // missing attribute or "no" leaves it on, while "FALSE" turns it off.
        desc.setInsertSeparator(!"false".equalsIgnoreCase(el.getAttribute(FORWARD_SEPARATOR_ATTR)));

        return desc;
    }

    @Override
    public Element createElement(Document doc, IActionDesc at) {
        if (!(at instanceof ForwardMessageActionDesc)) {
            return null;
        }

        ForwardMessageActionDesc desc = (ForwardMessageActionDesc) at;

        Element node = doc.createElement(FORWARD_NODE);

        node.setAttribute(FORWARD_FROM_ATTR, desc.getFrom());
        node.setAttribute(FORWARD_TO_ATTR, desc.getTo());
        node.setAttribute(FORWARD_SUBJECT_ATTR, desc.getSubject());
        // The "template" attribute carries the descriptor's template id, which parse reads back
        // into the same constructor slot.
        node.setAttribute(FORWARD_TEMPLATE_ATTR, desc.getTemplateId());
        // String.valueOf writes "true" or "false", so a written flag parses back to the same
        // value.
        node.setAttribute(FORWARD_SEPARATOR_ATTR, String.valueOf(desc.isInsertSeparator()));

        return node;
    }
}
