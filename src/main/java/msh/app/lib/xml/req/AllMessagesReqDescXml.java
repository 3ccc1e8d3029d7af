/*
 * Maps a requirement that matches every message to and from an empty "msg-all" element; no
 * attributes are read or written.
 */
package msh.app.lib.xml.req;

import msh.app.lib.req.desc.AllMessagesReqDesc;
import msh.app.lib.req.iface.IReqDesc;
import msh.app.lib.xml.iface.IReqDescXml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AllMessagesReqDescXml implements IReqDescXml
{
	private static final String NODE_NAME = "msg-all";

	@Override
	public String getNodeName()
	{
		return AllMessagesReqDescXml.NODE_NAME;
	}

	@Override
	public IReqDesc parse(Element el)
	{
		return new AllMessagesReqDesc();
	}

	@Override
	public Element createElement(Document doc, IReqDesc req)
	{
		// Any other requirement type yields null instead of an element.
		if (!(req instanceof AllMessagesReqDesc))
			return null;

		return doc.createElement(getNodeName());
	}
}
