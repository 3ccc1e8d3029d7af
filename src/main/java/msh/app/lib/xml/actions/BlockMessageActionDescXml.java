/*
 * Converts a "block-message" element to and from a BlockMessageActionDesc that wraps a
 * MilterHandlerStatus. The "type" attribute picks the status kind. Only the CUSTOM kind also
 * carries an "rcode", an "xcode" and a message, which is held in the element's text content. parse
 * and createElement both branch on CUSTOM, so these extra fields are read and written only for
 * that kind.
 */
package msh.app.lib.xml.actions;

import msh.app.lib.MilterHandlerStatus;
import msh.app.lib.action.desc.BlockMessageActionDesc;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.iface.MilterHandlerStatusType;
import msh.app.lib.xml.iface.IActionDescXml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BlockMessageActionDescXml implements IActionDescXml {
    private static final String BLOCK_MESSAGE_NODE_NAME = "block-message";
    private static final String BLOCK_MESSAGE_TYPE = "type";
    private static final String BLOCK_MESSAGE_RCODE = "rcode";
    private static final String BLOCK_MESSAGE_XCODE = "xcode";


    @Override
    public String getNodeName() {
        return BlockMessageActionDescXml.BLOCK_MESSAGE_NODE_NAME;
    }

    @Override
    public IActionDesc parse(Element el) {
        // The type text is converted first, because the value it yields decides whether any other
        // part of the element is read.
        MilterHandlerStatusType type = MilterHandlerStatusType.fromString(el.getAttribute(BlockMessageActionDescXml.BLOCK_MESSAGE_TYPE));
        MilterHandlerStatus status = new MilterHandlerStatus(type);
        // For kinds other than CUSTOM, the status built from the type alone is kept, and any
        // rcode, xcode or text in the element is ignored.
        if (type == MilterHandlerStatusType.CUSTOM) {
            String rcode = el.getAttribute(BlockMessageActionDescXml.BLOCK_MESSAGE_RCODE);
            String xcode = el.getAttribute(BlockMessageActionDescXml.BLOCK_MESSAGE_XCODE);
            // getTextContent joins the text of all descendants. The replace call turns each
            // literal two-character backslash-n sequence, not a real newline, into a space, so
            // "Denied\nby policy" becomes "Denied by policy".
            String msg = el.getTextContent().replace("\\n", " ");
            // This status replaces the one built from the type alone, because the custom
            // constructor takes the codes and message directly.
            status = new MilterHandlerStatus(rcode, xcode, msg);
        }

        return new BlockMessageActionDesc(status);
    }

    @Override
    public Element createElement(Document doc, IActionDesc at) {
        if (!(at instanceof BlockMessageActionDesc)) {
            return null;
        }

        BlockMessageActionDesc desc = (BlockMessageActionDesc) at;

        Element node = doc.createElement(BlockMessageActionDescXml.BLOCK_MESSAGE_NODE_NAME);

        MilterHandlerStatus milterHandlerStatus = desc.getMilterHandlerStatus();

        // The type is always written, since parse needs it to choose a branch.
        node.setAttribute(BlockMessageActionDescXml.BLOCK_MESSAGE_TYPE, milterHandlerStatus.getType().toString());
        if (milterHandlerStatus.getType() == MilterHandlerStatusType.CUSTOM) {
            node.setAttribute(BlockMessageActionDescXml.BLOCK_MESSAGE_RCODE, milterHandlerStatus.getRCode());
            node.setAttribute(BlockMessageActionDescXml.BLOCK_MESSAGE_XCODE, milterHandlerStatus.getXCode());
            // setTextContent replaces any children with a single text node holding the message as
            // stored.
            node.setTextContent(milterHandlerStatus.getMessage());
        }

        return node;

    }

}
