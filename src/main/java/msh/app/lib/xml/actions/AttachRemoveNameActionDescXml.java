/*
 * Converts an "attach-remove-name" element to and from an AttachRemoveNameActionDesc, which pairs
 * a file name with a SearchPatternType. parse takes the name from "value" and the pattern kind
 * from "pattern". createElement writes both back using the descriptor's getters, with the pattern
 * kind written as its toString text.
 */
package msh.app.lib.xml.actions;

import msh.app.lib.action.desc.AttachRemoveNameActionDesc;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.xml.iface.IActionDescXml;
import msh.lib.base.SearchPatternType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AttachRemoveNameActionDescXml implements IActionDescXml {
    private static final String ATTACH_REMOVE_NAME_NODE = "attach-remove-name";
    private static final String ATTACH_REMOVE_NAME_VALUE_ATTR = "value";
    private static final String ATTACH_REMOVE_NAME_PATTERN_ATTR = "pattern";

    @Override
    public String getNodeName() {
        return AttachRemoveNameActionDescXml.ATTACH_REMOVE_NAME_NODE;
    }

    @Override
    public IActionDesc parse(Element ch) {
        // A missing "value" attribute reaches the descriptor as an empty string, not null.
        String value = ch.getAttribute(AttachRemoveNameActionDescXml.ATTACH_REMOVE_NAME_VALUE_ATTR);
        // The pattern text goes straight to SearchPatternType.fromString; what comes back for
        // empty or unknown text is decided there.
        SearchPatternType pat = SearchPatternType.fromString(ch.getAttribute(AttachRemoveNameActionDescXml.ATTACH_REMOVE_NAME_PATTERN_ATTR));

        return new AttachRemoveNameActionDesc(value, pat);
    }

    @Override
    public Element createElement(Document doc, IActionDesc at) {
        if (!(at instanceof AttachRemoveNameActionDesc)) {
            return null;
        }

        AttachRemoveNameActionDesc desc = (AttachRemoveNameActionDesc) at;

        Element node = doc.createElement(AttachRemoveNameActionDescXml.ATTACH_REMOVE_NAME_NODE);

        node.setAttribute(AttachRemoveNameActionDescXml.ATTACH_REMOVE_NAME_VALUE_ATTR, desc.getFileName());
        // The pattern is written as its toString form, the same text parse feeds back into
        // fromString.
        node.setAttribute(AttachRemoveNameActionDescXml.ATTACH_REMOVE_NAME_PATTERN_ATTR, desc.getSearchType().toString());

        return node;
    }
}
