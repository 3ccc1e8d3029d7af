/*
 * Converts an "attach-save" element, whose single "dir" attribute names a directory path, to an
 * AttachSaveActionDesc and back.
 */
package msh.app.lib.xml.actions;

import msh.app.lib.action.desc.AttachSaveActionDesc;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.xml.iface.IActionDescXml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AttachSaveActionDescXml implements IActionDescXml {
    private static final String NAME_NODE = "attach-save";
    private static final String DIR_ATTR = "dir";

    @Override
    public String getNodeName() {
        return AttachSaveActionDescXml.NAME_NODE;
    }

    @Override
    public IActionDesc parse(Element el) {
        // A missing "dir" gives an empty string, which becomes the descriptor's path.
        String dirPath = el.getAttribute(AttachSaveActionDescXml.DIR_ATTR);
        return new AttachSaveActionDesc(dirPath);
    }

    @Override
    public Element createElement(Document doc, IActionDesc at) throws Exception {
        // For a descriptor of any other type the method returns null and builds no element.
        if (!(at instanceof AttachSaveActionDesc)) {
            return null;
        }

        AttachSaveActionDesc desc = (AttachSaveActionDesc)at;
        Element node = doc.createElement(AttachSaveActionDescXml.NAME_NODE);
        // The directory is written unconditionally from getDirPath.
        node.setAttribute(AttachSaveActionDescXml.DIR_ATTR, desc.getDirPath());

        return node;
    }
}
