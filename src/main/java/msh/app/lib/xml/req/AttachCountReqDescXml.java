/*
 * Converts an attachment-count requirement to and from an "attach-count" element. The "value"
 * attribute holds the count and the "cmp" attribute holds the comparison. parse turns both strings
 * into typed values, and createElement writes them back in the same form.
 */
package msh.app.lib.xml.req;

import msh.app.lib.ComparisonType;
import msh.app.lib.req.desc.AttachCountReqDesc;
import msh.app.lib.req.iface.IReqDesc;
import msh.app.lib.xml.iface.IReqDescXml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AttachCountReqDescXml implements IReqDescXml
{
	private static final String ATTACH_COUNT_NODE = "attach-count";
	private static final String ATTACH_COUNT_VALUE_ATTR = "value";
	private static final String ATTACH_COUNT_CMP_ATTR = "cmp";

	@Override
	public String getNodeName()
	{
		return ATTACH_COUNT_NODE;
	}

	@Override
	public IReqDesc parse(Element ch)
	{
		String valueStr = ch.getAttribute(ATTACH_COUNT_VALUE_ATTR);
		String cmpStr = ch.getAttribute(ATTACH_COUNT_CMP_ATTR);

		// An absent or non-numeric value attribute makes Integer.parseInt throw
		// NumberFormatException, so parse fails rather than falling back to a default count.
		int value = Integer.parseInt(valueStr);
		ComparisonType cmp = ComparisonType.fromString(cmpStr);

		return new AttachCountReqDesc(value, cmp);
	}

	@Override
	public Element createElement(Document doc, IReqDesc req)
	{
		if (!(req instanceof AttachCountReqDesc desc))
			return null;

		Element el = doc.createElement(ATTACH_COUNT_NODE);
		// %d writes the count in decimal, e.g. 3 as "3", which is the form parseInt reads back.
		el.setAttribute(ATTACH_COUNT_VALUE_ATTR, String.format("%d", desc.getCount()));
		el.setAttribute(ATTACH_COUNT_CMP_ATTR, desc.getCmpType().toString());

		return el;
	}
}
