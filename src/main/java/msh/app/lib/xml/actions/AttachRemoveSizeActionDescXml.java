/*
 * Converts the "attach-remove-size" element to an AttachRemoveSizeActionDesc and back. The element
 * carries a size threshold as three attributes: an integer value, a SizeUnit, and a ComparisonType
 * that says how an attachment's size is compared against the threshold. parse converts each
 * attribute from text, and createElement writes each one back as text, with the number in decimal
 * and the two enum-like values through toString.
 */
package msh.app.lib.xml.actions;

import msh.app.lib.ComparisonType;
import msh.app.lib.SizeUnit;
import msh.app.lib.action.desc.AttachRemoveSizeActionDesc;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.xml.iface.IActionDescXml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AttachRemoveSizeActionDescXml implements IActionDescXml {
    private static final String ATTACH_REMOVE_SIZE_NODE = "attach-remove-size";
    private static final String ATTACH_REMOVE_SIZE_VALUE_ATTR = "value";
    private static final String ATTACH_REMOVE_SIZE_UNIT_ATTR = "unit";
    private static final String ATTACH_REMOVE_SIZE_CMP_ATTR = "cmp";

    @Override
    public String getNodeName() {
        return ATTACH_REMOVE_SIZE_NODE;
    }

    @Override
    public IActionDesc parse(Element el) {
        String valueStr = el.getAttribute(ATTACH_REMOVE_SIZE_VALUE_ATTR);
        String unitStr = el.getAttribute(ATTACH_REMOVE_SIZE_UNIT_ATTR);
        String cmpStr = el.getAttribute(ATTACH_REMOVE_SIZE_CMP_ATTR);

        // Long.parseLong throws NumberFormatException on empty or non-numeric text, so a missing
        // "value" fails parse; "500" gives 500.
        long value = Long.parseLong(valueStr);
        SizeUnit unit = SizeUnit.fromString(unitStr);
        // The comparison text is converted by ComparisonType.fromString; this method does no
        // validation of its own.
        ComparisonType cmp = ComparisonType.fromString(cmpStr);

        return new AttachRemoveSizeActionDesc(value, unit, cmp);
    }

    @Override
    public Element createElement(Document doc, IActionDesc at) {
        if (!(at instanceof AttachRemoveSizeActionDesc)) {
            return null;
        }

        AttachRemoveSizeActionDesc desc = (AttachRemoveSizeActionDesc) at;

        Element node = doc.createElement(ATTACH_REMOVE_SIZE_NODE);

        // The size is written in decimal by "%d", for example 500 as "500", which parse turns back
        // into the same long.
        node.setAttribute(ATTACH_REMOVE_SIZE_VALUE_ATTR, String.format("%d", desc.getSize()));
        node.setAttribute(ATTACH_REMOVE_SIZE_UNIT_ATTR, desc.getUnit().toString());
        // The comparison is stored as its toString text, the form parse passes to
        // ComparisonType.fromString.
        node.setAttribute(ATTACH_REMOVE_SIZE_CMP_ATTR, desc.getCmp().toString());

        return node;
    }
}
