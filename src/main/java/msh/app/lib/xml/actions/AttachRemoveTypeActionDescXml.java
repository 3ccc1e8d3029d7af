/*
 * Converts an "attach-remove-type" element to and from an AttachRemoveTypeActionDesc, which holds
 * a type name and a SearchPatternType. parse reads "value" and "pattern". createElement writes the
 * type name and the pattern's toString text, the same two attributes that parse reads.
 */
package msh.app.lib.xml.actions;

import msh.app.lib.action.desc.AttachRemoveTypeActionDesc;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.xml.iface.IActionDescXml;
import msh.lib.base.SearchPatternType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AttachRemoveTypeActionDescXml implements IActionDescXml {
    private static final String ATTACH_REMOVE_TYPE_NODE = "attach-remove-type";
    private static final String ATTACH_REMOVE_TYPE_VALUE_ATTR = "value";
    private static final String PATTERN_ATTR = "pattern";

    @Override
    public String getNodeName() {
        return AttachRemoveTypeActionDescXml.ATTACH_REMOVE_TYPE_NODE;
    }

    @Override
    public IActionDesc parse(Element el) {
        // A missing "value" attribute yields an empty string, which is passed on as the type name.
        String value = el.getAttribute(AttachRemoveTypeActionDescXml.ATTACH_REMOVE_TYPE_VALUE_ATTR);
        // The raw pattern text is converted by SearchPatternType.fromString with no extra check
        // here.
        SearchPatternType pat = SearchPatternType.fromString(el.getAttribute(AttachRemoveTypeActionDescXml.PATTERN_ATTR));

        return new AttachRemoveTypeActionDesc(value, pat);
    }

    @Override
    public Element createElement(Document doc, IActionDesc at) {
        // Any other descriptor type produces null rather than an element.
        if (!(at instanceof AttachRemoveTypeActionDesc)) {
            return null;
        }

        AttachRemoveTypeActionDesc desc = (AttachRemoveTypeActionDesc) at;

        Element node = doc.createElement(AttachRemoveTypeActionDescXml.ATTACH_REMOVE_TYPE_NODE);

        node.setAttribute(AttachRemoveTypeActionDescXml.ATTACH_REMOVE_TYPE_VALUE_ATTR, desc.getTypeName());
        node.setAttribute(AttachRemoveTypeActionDescXml.PATTERN_ATTR, desc.getSearchType().toString());

        return node;
    }
}
