/*
 * Maps an attachment file-name requirement to an "attach-name" element that carries the name in
 * "value" and the matching mode in "pattern". parse rebuilds the requirement from those two
 * attributes, and createElement writes them back using the pattern's toString.
 */
package msh.app.lib.xml.req;

import msh.app.lib.req.desc.AttachNameReqDesc;
import msh.app.lib.req.iface.IReqDesc;
import msh.app.lib.xml.iface.IReqDescXml;
import msh.lib.base.SearchPatternType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AttachNameReqDescXml implements IReqDescXml
{
	private static final String ATTACH_NAME_NODE = "attach-name";
	private static final String ATTACH_NAME_VALUE_ATTR = "value";
	private static final String PATTERN_ATTR = "pattern";

	@Override
	public String getNodeName()
	{
		return ATTACH_NAME_NODE;
	}

	@Override
	public IReqDesc parse(Element el)
	{
		String filename = el.getAttribute(ATTACH_NAME_VALUE_ATTR);
		// The file name is kept exactly as written; only the pattern string goes through a
		// conversion.
		SearchPatternType pat = SearchPatternType.fromString(el.getAttribute(PATTERN_ATTR));

		return new AttachNameReqDesc(filename, pat);
	}

	@Override
	public Element createElement(Document doc, IReqDesc req)
	{
		if (!(req instanceof AttachNameReqDesc desc))
			return null;

		Element el = doc.createElement(ATTACH_NAME_NODE);
		el.setAttribute(ATTACH_NAME_VALUE_ATTR, desc.getFileName());
		// The round trip holds only while SearchPatternType.fromString accepts the string that
		// toString produces here.
		el.setAttribute(PATTERN_ATTR, desc.getSearchPattern().toString());

		return el;
	}
}
