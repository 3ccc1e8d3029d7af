/*
 * Maps the "attach-compress" element to an AttachCompressActionDesc and back. parse reads four
 * attributes: a numeric size value, its unit, and the skip-by-name and skip-by-type settings. It
 * converts only the value and the unit, and passes the two skip strings through unchanged.
 * createElement writes the same four attributes from the descriptor's getters, with the size as a
 * decimal number and the unit as its toString text.
 */
package msh.app.lib.xml.actions;

import msh.app.lib.SizeUnit;
import msh.app.lib.action.desc.AttachCompressActionDesc;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.xml.iface.IActionDescXml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AttachCompressActionDescXml implements IActionDescXml {
    private static final String ATTACH_COMPRESS_NAME_NODE = "attach-compress";
    private static final String ATTACH_COMPRESS_VALUE_ATTR = "value";
    private static final String ATTACH_COMPRESS_UNIT_ATTR = "unit";
    private static final String ATTACH_COMPRESS_SKIP_NAME_ATTR = "skip-name";
    private static final String ATTACH_COMPRESS_SKIP_TYPE_ATTR = "skip-type";

    @Override
    public String getNodeName() {
        return AttachCompressActionDescXml.ATTACH_COMPRESS_NAME_NODE;
    }

    @Override
    public IActionDesc parse(Element ch) {
        // Each attribute is read as raw text; a missing one arrives as an empty string.
        String valueStr = ch.getAttribute(AttachCompressActionDescXml.ATTACH_COMPRESS_VALUE_ATTR);
        String unitStr = ch.getAttribute(AttachCompressActionDescXml.ATTACH_COMPRESS_UNIT_ATTR);
        String skipStr = ch.getAttribute(AttachCompressActionDescXml.ATTACH_COMPRESS_SKIP_NAME_ATTR);
        String skipFileTypeStr = ch.getAttribute(AttachCompressActionDescXml.ATTACH_COMPRESS_SKIP_TYPE_ATTR);

        // Long.parseLong throws NumberFormatException for empty or non-numeric text, and nothing
        // here catches it. For example "10" gives 10, while "10MB" or a missing attribute fails
        // the whole parse.
        long value = Long.parseLong(valueStr);
        SizeUnit unit = SizeUnit.fromString(unitStr);

        return new AttachCompressActionDesc(value, unit, skipStr, skipFileTypeStr);
    }

    @Override
    public Element createElement(Document doc, IActionDesc at) {
        if (!(at instanceof AttachCompressActionDesc)) {
            return null;
        }

        AttachCompressActionDesc desc = (AttachCompressActionDesc) at;

        Element node = doc.createElement(AttachCompressActionDescXml.ATTACH_COMPRESS_NAME_NODE);

        // The size goes through "%d", so a value of 2048 is written as "2048", the plain integer
        // text that parse hands to Long.parseLong.
        node.setAttribute(AttachCompressActionDescXml.ATTACH_COMPRESS_VALUE_ATTR, String.format("%d", desc.getValue()));
        // The unit is stored as its toString form, and this is the text that parse later gives to
        // SizeUnit.fromString.
        node.setAttribute(AttachCompressActionDescXml.ATTACH_COMPRESS_UNIT_ATTR, desc.getUnit().toString());
        node.setAttribute(AttachCompressActionDescXml.ATTACH_COMPRESS_SKIP_NAME_ATTR, desc.getSkipFileName());
        node.setAttribute(AttachCompressActionDescXml.ATTACH_COMPRESS_SKIP_TYPE_ATTR, desc.getSkipFileType());

        return node;
    }
}
