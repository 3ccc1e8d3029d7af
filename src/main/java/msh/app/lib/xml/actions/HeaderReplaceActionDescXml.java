/*
 * Converts a "header-replace" element, with a header name and a new value, to a
 * HeaderReplaceActionDesc and back, using the same "name" and "value" attributes in both
 * directions.
 */
package msh.app.lib.xml.actions;

import msh.app.lib.action.desc.HeaderReplaceActionDesc;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.xml.iface.IActionDescXml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HeaderReplaceActionDescXml implements IActionDescXml {
    private static final String REPLACE_HEADER_NODE = "header-replace";
    private static final String REPLACE_HEADER_NAME_ATTR = "name";
    private static final String REPLACE_HEADER_VALUE_ATTR = "value";

    @Override
    public String getNodeName() {
        return HeaderReplaceActionDescXml.REPLACE_HEADER_NODE;
    }

    @Override
    public IActionDesc parse(Element el) {
        String hname = el.getAttribute(HeaderReplaceActionDescXml.REPLACE_HEADER_NAME_ATTR);
        // A missing attribute yields an empty string, so both header name and value are non-null
        // when passed to the constructor.
        String hvalue = el.getAttribute(HeaderReplaceActionDescXml.REPLACE_HEADER_VALUE_ATTR);

        return new HeaderReplaceActionDesc(hname, hvalue);
    }

    @Override
    public Element createElement(Document doc, IActionDesc at) {
        // A descriptor of another type yields null, and no element is created.
        if (!(at instanceof HeaderReplaceActionDesc)) {
            return null;
        }

        HeaderReplaceActionDesc desc = (HeaderReplaceActionDesc) at;

        Element node = doc.createElement(HeaderReplaceActionDescXml.REPLACE_HEADER_NODE);
        // Both attributes are written unconditionally from the descriptor's getters.
        node.setAttribute(HeaderReplaceActionDescXml.REPLACE_HEADER_NAME_ATTR, desc.getHeaderName());
        node.setAttribute(HeaderReplaceActionDescXml.REPLACE_HEADER_VALUE_ATTR, desc.getHeaderValue());

        return node;
    }
}
