/*
 * Maps the "move-all-to-bcc" element to a MoveAllRecipientsToBccActionDesc and back; the element
 * has no attributes or content, so its name is the only data carried.
 */
package msh.app.lib.xml.actions;

import msh.app.lib.action.desc.MoveAllRecipientsToBccActionDesc;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.xml.iface.IActionDescXml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MoveAllRecipientsToBccActionDescXml implements IActionDescXml {

    private static final String ATTACH_ADD_NODE = "move-all-to-bcc";

    @Override
    public String getNodeName() {
        return MoveAllRecipientsToBccActionDescXml.ATTACH_ADD_NODE;
    }

    @Override
    public IActionDesc parse(Element el) {
        // The element's attributes and content are ignored; each call returns a new descriptor.
        return new MoveAllRecipientsToBccActionDesc();
    }

    @Override
    public Element createElement(Document doc, IActionDesc at) {
        // Any other descriptor type yields null.
        if (!(at instanceof MoveAllRecipientsToBccActionDesc)) {
            return null;
        }

        Element node = doc.createElement(MoveAllRecipientsToBccActionDescXml.ATTACH_ADD_NODE);

        return node;

    }
}
