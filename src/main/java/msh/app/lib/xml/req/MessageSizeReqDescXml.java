/*
 * Reads and writes a message-size requirement as a "msg-size" element with value, unit and cmp
 * attributes. parse converts those attributes into a long, a SizeUnit and a ComparisonType, and
 * createElement writes them back as text.
 */
package msh.app.lib.xml.req;

import msh.app.lib.ComparisonType;
import msh.app.lib.SizeUnit;
import msh.app.lib.req.desc.MessageSizeReqDesc;
import msh.app.lib.req.iface.IReqDesc;
import msh.app.lib.xml.iface.IReqDescXml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MessageSizeReqDescXml implements IReqDescXml {
	private static final String MSGSIZE_NODE = "msg-size";
	private static final String MSGSIZE_VALUE_ATTR = "value";
	private static final String MSGSIZE_UNIT_ATTR = "unit";
	private static final String MSGSIZE_CMP_ATTR = "cmp";
	
	@Override
	public String getNodeName() {
		return MSGSIZE_NODE;
	}
	
	@Override
	public IReqDesc parse(Element el) {
		String valueStr = el.getAttribute(MSGSIZE_VALUE_ATTR);
		String unitStr = el.getAttribute(MSGSIZE_UNIT_ATTR);
		String cmpStr = el.getAttribute(MSGSIZE_CMP_ATTR);
		
		// A missing value attribute arrives as an empty string, so Long.parseLong throws
		// NumberFormatException, as it does for any non-numeric text.
		long value = Long.parseLong(valueStr);
		SizeUnit unit = SizeUnit.fromString(unitStr);
		ComparisonType cmp = ComparisonType.fromString(cmpStr);
		
		return new MessageSizeReqDesc(value, unit, cmp);
	}

	@Override
	public Element createElement(Document doc, IReqDesc req) {
		if (!(req instanceof MessageSizeReqDesc)) {
			return null;
		}
		
		MessageSizeReqDesc desc = (MessageSizeReqDesc)req;
		
		Element el = doc.createElement(MSGSIZE_NODE);
		// %d writes the long in plain decimal without grouping, so 1024 becomes "1024", which
		// Long.parseLong reads back.
		el.setAttribute(MSGSIZE_VALUE_ATTR, String.format("%d", desc.getValue()));
		el.setAttribute(MSGSIZE_UNIT_ATTR, desc.getSizeUnit().toString());
		el.setAttribute(MSGSIZE_CMP_ATTR, desc.getCmpType().toString());
		
		return el;
	}

}
