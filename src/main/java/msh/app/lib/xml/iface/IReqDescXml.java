package msh.app.lib.xml.iface;

import msh.app.lib.req.iface.IReqDesc;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Reads and writes one kind of condition as an element of a "conditions" or "exceptions" list.
 */
public interface IReqDescXml {

    String getNodeName();

    IReqDesc parse(Element el);

    /**
     * @return the element, or null when the condition is not of this mapper's kind
     */
    Element createElement(Document doc, IReqDesc req);
}
