/*
 * Converts an "attach-strip" element to and from an AttachStripActionDesc. The element carries
 * three attributes: a directory path, a template id and a skip-inline setting. parse passes all
 * three to the constructor as raw strings, and createElement writes all three back from the
 * descriptor's getters without any conversion.
 */
package msh.app.lib.xml.actions;

import msh.app.lib.action.desc.AttachStripActionDesc;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.xml.iface.IActionDescXml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AttachStripActionDescXml implements IActionDescXml {
    private static final String ATTACH_STRIP_NAME_NODE = "attach-strip";
    private static final String ATTACH_STRIP_DIR_ATTR = "dir";
    private static final String ATTACH_STRIP_TEMPLATE_ID_ATTR = "template-id";
    private static final String ATTACH_SKIP_INLINE_ATTR = "skip-inline";


    @Override
    public String getNodeName() {
        return AttachStripActionDescXml.ATTACH_STRIP_NAME_NODE;
    }

    @Override
    public IActionDesc parse(Element el) {
        String dirPath = el.getAttribute(AttachStripActionDescXml.ATTACH_STRIP_DIR_ATTR);
        String templateId = el.getAttribute(AttachStripActionDescXml.ATTACH_STRIP_TEMPLATE_ID_ATTR);
        // skip-inline stays text: it is not turned into a boolean here, and a missing attribute
        // passes on an empty string.
        String skipInline = el.getAttribute(AttachStripActionDescXml.ATTACH_SKIP_INLINE_ATTR);
        return new AttachStripActionDesc(dirPath, templateId, skipInline);
    }

    @Override
    public Element createElement(Document doc, IActionDesc at) throws Exception {
        // A descriptor of another type yields null.
        if (!(at instanceof AttachStripActionDesc)) {
            return null;
        }

        AttachStripActionDesc desc = (AttachStripActionDesc)at;
        Element node = doc.createElement(AttachStripActionDescXml.ATTACH_STRIP_NAME_NODE);
        // All three attributes are written every time, whatever their values.
        node.setAttribute(AttachStripActionDescXml.ATTACH_STRIP_DIR_ATTR, desc.getDirPath());
        node.setAttribute(AttachStripActionDescXml.ATTACH_STRIP_TEMPLATE_ID_ATTR, desc.getTemplateId());
        node.setAttribute(AttachStripActionDescXml.ATTACH_SKIP_INLINE_ATTR, desc.getSkipInline());

        return node;
    }
}
