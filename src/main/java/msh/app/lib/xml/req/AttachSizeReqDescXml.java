/*
 * Converts an attachment-size requirement to and from an "attach-size" element with four
 * attributes: type, value, unit and cmp. The type attribute takes an AnyOrAllType value. parse
 * converts each string to its typed value and builds the requirement. createElement writes the
 * same four attributes from the requirement's getters, so both methods must keep the attribute
 * names in step.
 */
package msh.app.lib.xml.req;

import msh.app.lib.AnyOrAllType;
import msh.app.lib.ComparisonType;
import msh.app.lib.SizeUnit;
import msh.app.lib.req.desc.AttachSizeReqDesc;
import msh.app.lib.req.iface.IReqDesc;
import msh.app.lib.xml.iface.IReqDescXml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AttachSizeReqDescXml implements IReqDescXml
{
	private static final String ATTACH_SIZE_NODE = "attach-size";
	private static final String ATTACH_SIZE_TYPE_ATTR = "type";
	private static final String ATTACH_SIZE_VALUE_ATTR = "value";
	private static final String ATTACH_SIZE_UNIT_ATTR = "unit";
	private static final String ATTACH_SIZE_CMP_ATTR = "cmp";
	
	@Override
	public String getNodeName()
	{
		return ATTACH_SIZE_NODE;
	}
	
	@Override
	public IReqDesc parse(Element el)
	{
		String typeStr = el.getAttribute(ATTACH_SIZE_TYPE_ATTR);
		String valueStr = el.getAttribute(ATTACH_SIZE_VALUE_ATTR);
		String unitStr = el.getAttribute(ATTACH_SIZE_UNIT_ATTR);
		String cmpStr = el.getAttribute(ATTACH_SIZE_CMP_ATTR);
		
		// Only this conversion passes a second argument, AnyOrAllType.ALL; the unit and cmp
		// conversions get none.
		AnyOrAllType type = AnyOrAllType.fromString(typeStr, AnyOrAllType.ALL);
		// The size is parsed as a long, so values beyond int range such as 5000000000 are
		// accepted; an absent or non-numeric value throws NumberFormatException.
		long value = Long.parseLong(valueStr);
		SizeUnit unit = SizeUnit.fromString(unitStr);
		ComparisonType cmp = ComparisonType.fromString(cmpStr);
		
		return new AttachSizeReqDesc(type, value, unit, cmp);
	}

	@Override
	public Element createElement(Document doc, IReqDesc req)
	{
		if (!(req instanceof AttachSizeReqDesc desc))
			return null;
		
		Element el = doc.createElement(ATTACH_SIZE_NODE);
		el.setAttribute(ATTACH_SIZE_TYPE_ATTR, desc.getType().toString());
		// The size is written in decimal with %d, so a size of 2048 becomes "2048", which
		// Long.parseLong in parse reads back.
		el.setAttribute(ATTACH_SIZE_VALUE_ATTR, String.format("%d", desc.getSize()));
		el.setAttribute(ATTACH_SIZE_UNIT_ATTR, desc.getSizeUnit().toString());
		el.setAttribute(ATTACH_SIZE_CMP_ATTR, desc.getCmpType().toString());
		
		return el;
	}
}
