/*
 * Converts a message-header requirement to and from a "msg-header" element. The element carries
 * the header name, a condition type, an optional value and a matching pattern. parse fills a new
 * MessageHeaderReqDesc through its setters, reading the value only for the condition types that
 * use one. createElement writes all four attributes regardless of the condition type.
 */
package msh.app.lib.xml.req;

import msh.app.lib.HeaderConditionType;
import msh.app.lib.req.desc.MessageHeaderReqDesc;
import msh.app.lib.req.iface.IReqDesc;
import msh.app.lib.xml.iface.IReqDescXml;
import msh.lib.base.SearchPatternType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MessageHeaderReqDescXml implements IReqDescXml
{
	private static final String HEADER_NODE = "msg-header";
	private static final String HEADER_NAME_ATTR = "name";
	private static final String HEADER_TYPE_ATTR = "type";
	private static final String HEADER_VALUE_ATTR = "value";
	private static final String PATTERN_ATTR = "pattern";

	@Override
	public String getNodeName()
	{
		return HEADER_NODE;
	}

	@Override
	public IReqDesc parse(Element el)
	{
		String headerName = el.getAttribute(HEADER_NAME_ATTR);
		String headerTypeStr = el.getAttribute(HEADER_TYPE_ATTR);
		HeaderConditionType type = HeaderConditionType.fromString(headerTypeStr);

		MessageHeaderReqDesc headerReq = new MessageHeaderReqDesc();
		headerReq.setName(headerName);
		headerReq.setType(type);

		// value specified?
		switch (type)
		{
		case withValue:
		case withoutValue:
			headerReq.setValue(el.getAttribute(HEADER_VALUE_ATTR));
		default:
		}

		// search pattern
		SearchPatternType pat = SearchPatternType.fromString(el.getAttribute(PATTERN_ATTR));
		headerReq.setSearchPattern(pat);

		return headerReq;
	}

	@Override
	public Element createElement(Document doc, IReqDesc req)
	{
		if (!(req instanceof MessageHeaderReqDesc desc))
			return null;

		Element el = doc.createElement(HEADER_NODE);
		el.setAttribute(HEADER_NAME_ATTR, desc.getName());
		el.setAttribute(HEADER_TYPE_ATTR, desc.getType().toString());
		el.setAttribute(HEADER_VALUE_ATTR, desc.getValue());
		// The value attribute is written for every condition type, but parse reads it back only
		// for withValue and withoutValue.
		el.setAttribute(PATTERN_ATTR, desc.getSearchPattern().toString());

		return el;
	}
}
