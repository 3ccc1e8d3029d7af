/*
 * Converts between an "attach-add" XML element and an AttachAddActionDesc in both directions.
 * parse builds the descriptor from the "file" path and adds an attachment id only when one is
 * given. createElement writes each of those two attributes only when the descriptor holds a value
 * for it, so absent values stay absent in the XML.
 */
package msh.app.lib.xml.actions;

import msh.app.lib.action.desc.AttachAddActionDesc;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.xml.iface.IActionDescXml;
import msh.lib.base.helpers.StringHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AttachAddActionDescXml implements IActionDescXml {
    private static final String ATTACH_ADD_NODE = "attach-add";
    private static final String ATTACH_ADD_FILE_ATTR = "file";
    private static final String ATTACH_ADD_ATTACHMENT_ID_ATTR = "attachment-id";

    @Override
    public String getNodeName() {
        return AttachAddActionDescXml.ATTACH_ADD_NODE;
    }

    @Override
    public IActionDesc parse(Element el) {
        // DOM getAttribute returns an empty string, not null, for a missing attribute, so the
        // descriptor always receives a non-null path.
        String path = el.getAttribute(ATTACH_ADD_FILE_ATTR);

        AttachAddActionDesc desc = new AttachAddActionDesc(path);
        String attachmentId = el.getAttribute(ATTACH_ADD_ATTACHMENT_ID_ATTR);
        // The id is applied only when non-empty, so a missing "attachment-id" leaves the
        // descriptor without a stored id.
        if (!StringHelper.isNullOrEmpty(attachmentId)) {
            desc.setAttachmentId(attachmentId);
        }

        return desc;
    }

    @Override
    public Element createElement(Document doc, IActionDesc at) {
        // Any descriptor of another type yields null instead of an element.
        if (at instanceof AttachAddActionDesc desc) {
            Element node = doc.createElement(ATTACH_ADD_NODE);
            if (!StringHelper.isNullOrEmpty(desc.getFilePath())) {
                node.setAttribute(ATTACH_ADD_FILE_ATTR, desc.getFilePath());
            }
            // The id is written only for a stored attachment, the same case in which parse would
            // have set it.
            if (desc.isStoredAttachment()) {
                node.setAttribute(ATTACH_ADD_ATTACHMENT_ID_ATTR, desc.getAttachmentId());
            }

            return node;
        }
        else {
            return null;
        }
    }
}
