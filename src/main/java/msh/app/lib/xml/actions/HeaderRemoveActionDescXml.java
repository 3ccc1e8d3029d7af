/*
 * Converts a "header-remove" element to and from a HeaderRemoveActionDesc, which pairs a header
 * name with a SearchPatternType. parse reads "name" and "pattern". createElement writes the name
 * and the pattern's toString text, the same form that parse later converts back with fromString.
 */
package msh.app.lib.xml.actions;

import msh.app.lib.action.desc.HeaderRemoveActionDesc;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.xml.iface.IActionDescXml;
import msh.lib.base.SearchPatternType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HeaderRemoveActionDescXml implements IActionDescXml {
    private static final String REMOVE_HEADER_NODE = "header-remove";
    private static final String REMOVE_HEADER_NAME_ATTR = "name";
    private static final String PATTERN_ATTR = "pattern";

    @Override
    public String getNodeName() {
        return HeaderRemoveActionDescXml.REMOVE_HEADER_NODE;
    }

    @Override
    public IActionDesc parse(Element el) {
        // A missing "name" gives an empty string, which is passed on as the header name.
        String hname = el.getAttribute(HeaderRemoveActionDescXml.REMOVE_HEADER_NAME_ATTR);
        // The pattern text is converted by SearchPatternType.fromString; this code does not
        // validate it.
        SearchPatternType pat = SearchPatternType.fromString(el.getAttribute(HeaderRemoveActionDescXml.PATTERN_ATTR));

        return new HeaderRemoveActionDesc(hname, pat);
    }

    @Override
    public Element createElement(Document doc, IActionDesc at) {
        // Any other descriptor type returns null.
        if (!(at instanceof HeaderRemoveActionDesc)) {
            return null;
        }

        HeaderRemoveActionDesc desc = (HeaderRemoveActionDesc) at;
        Element node = doc.createElement(HeaderRemoveActionDescXml.REMOVE_HEADER_NODE);

        node.setAttribute(HeaderRemoveActionDescXml.REMOVE_HEADER_NAME_ATTR, desc.getHeaderName());
        // The pattern's toString text is stored so that parse can feed it back to fromString.
        node.setAttribute(HeaderRemoveActionDescXml.PATTERN_ATTR, desc.getSearchPattern().toString());

        return node;
    }
}
