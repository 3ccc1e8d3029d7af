/*
 * Converts a "header-add" element, which has a header name and a value, to a HeaderAddActionDesc
 * and back, using the same two attribute names in both directions.
 */
package msh.app.lib.xml.actions;

import msh.app.lib.action.desc.HeaderAddActionDesc;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.xml.iface.IActionDescXml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HeaderAddActionDescXml implements IActionDescXml {
    private static final String ADD_HEADER_NODE = "header-add";
    private static final String ADD_HEADER_ATTR_NAME = "name";
    private static final String ADD_HEADER_ATTR_VALUE = "value";

    @Override
    public String getNodeName() {
        return HeaderAddActionDescXml.ADD_HEADER_NODE;
    }

    @Override
    public IActionDesc parse(Element el) {
        String hname = el.getAttribute(HeaderAddActionDescXml.ADD_HEADER_ATTR_NAME);
        // A missing "name" or "value" comes back as an empty string rather than null.
        String hvalue = el.getAttribute(HeaderAddActionDescXml.ADD_HEADER_ATTR_VALUE);

        return new HeaderAddActionDesc(hname, hvalue);
    }

    @Override
    public Element createElement(Document doc, IActionDesc at) {
        // A descriptor of any other type gives null.
        if (!(at instanceof HeaderAddActionDesc)) {
            return null;
        }

        HeaderAddActionDesc desc = (HeaderAddActionDesc) at;

        Element node = doc.createElement(HeaderAddActionDescXml.ADD_HEADER_NODE);
        // Name and value are both written unconditionally from the descriptor.
        node.setAttribute(HeaderAddActionDescXml.ADD_HEADER_ATTR_NAME, desc.getHeaderName());
        node.setAttribute(HeaderAddActionDescXml.ADD_HEADER_ATTR_VALUE, desc.getHeaderValue());

        return node;
    }
}
