/*
 * Reads and writes an attachment-archive condition as an element with two attributes. The entry
 * name is written as the value and the pattern type as its text form, so parse can read them back
 * into an equal condition.
 */
package msh.app.lib.xml.req;

import msh.app.lib.req.desc.AttachArchiveContentReqDesc;
import msh.app.lib.req.iface.IReqDesc;
import msh.app.lib.xml.iface.IReqDescXml;
import msh.lib.base.SearchPatternType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Maps the "attach-archive-content" element, written like "attach-name": the entry name and its
 * pattern type.
 */
public class AttachArchiveContentReqDescXml implements IReqDescXml
{
	private static final String NODE_NAME = "attach-archive-content";
	private static final String VALUE_ATTR = "value";
	private static final String PATTERN_ATTR = "pattern";

	@Override
	public String getNodeName()
	{
		return NODE_NAME;
	}

	@Override
	public IReqDesc parse(Element el)
	{
		// A missing attribute reads as an empty string, following the DOM rules for getAttribute.
		return new AttachArchiveContentReqDesc(el.getAttribute(VALUE_ATTR),
				SearchPatternType.fromString(el.getAttribute(PATTERN_ATTR)));
	}

	@Override
	public Element createElement(Document doc, IReqDesc req)
	{
		// Any other condition kind gives null, as the interface allows.
		if (!(req instanceof AttachArchiveContentReqDesc desc))
			return null;

		Element el = doc.createElement(NODE_NAME);
		el.setAttribute(VALUE_ATTR, desc.getFileName());
		// The pattern type is written through toString, the form that SearchPatternType.fromString
		// reads back in parse.
		el.setAttribute(PATTERN_ATTR, desc.getSearchPattern().toString());
		return el;
	}
}
