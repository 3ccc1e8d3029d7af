/*
 * Maps an attachment-type requirement to an "attach-type" element that holds the type text in
 * "value" and the matching mode in "pattern". parse builds the requirement from these two
 * attributes, and createElement writes them back from its getters.
 */
package msh.app.lib.xml.req;

import msh.app.lib.req.desc.AttachTypeReqDesc;
import msh.app.lib.req.iface.IReqDesc;
import msh.app.lib.xml.iface.IReqDescXml;
import msh.lib.base.SearchPatternType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AttachTypeReqDescXml implements IReqDescXml
{
	private static final String ATTACH_TYPE_NODE = "attach-type";
	private static final String ATTACH_TYPE_VALUE_ATTR = "value";
	private static final String PATTERN_ATTR = "pattern";

	@Override
	public String getNodeName()
	{
		return ATTACH_TYPE_NODE;
	}

	@Override
	public IReqDesc parse(Element el)
	{
		// The type text is passed on unchanged; only the pattern attribute is converted to an
		// enum.
		String value = el.getAttribute(ATTACH_TYPE_VALUE_ATTR);
		SearchPatternType pat = SearchPatternType.fromString(el.getAttribute(PATTERN_ATTR));
		
		return new AttachTypeReqDesc(value, pat);
	}

	@Override
	public Element createElement(Document doc, IReqDesc req)
	{
		if (!(req instanceof AttachTypeReqDesc desc))
			return null;
		
		Element el = doc.createElement(ATTACH_TYPE_NODE);
		// Written as the raw string from getType, the same form parse reads.
		el.setAttribute(ATTACH_TYPE_VALUE_ATTR, desc.getType());
		el.setAttribute(PATTERN_ATTR, desc.getSearchPattern().toString());
		
		return el;
	}
}
