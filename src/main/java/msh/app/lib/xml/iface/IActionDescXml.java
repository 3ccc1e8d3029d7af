package msh.app.lib.xml.iface;

import msh.app.lib.action.iface.IActionDesc;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Reads and writes one kind of action as an element of the "actions" list.
 */
public interface IActionDescXml {

    String getNodeName();

    IActionDesc parse(Element el);

    /**
     * @return the element, or null when the action is not of this mapper's kind
     */
    Element createElement(Document doc, IActionDesc at) throws Exception;
}
