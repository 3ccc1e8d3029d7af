/*
 * Maps a condition with no data to a bare "attach-encrypted" element and back.
 */
package msh.app.lib.xml.req;

import msh.app.lib.req.desc.AttachEncryptedReqDesc;
import msh.app.lib.req.iface.IReqDesc;
import msh.app.lib.xml.iface.IReqDescXml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Maps the "attach-encrypted" element to a condition that carries no data.
 */
public class AttachEncryptedReqDescXml implements IReqDescXml
{
	private static final String NODE_NAME = "attach-encrypted";

	@Override
	public String getNodeName()
	{
		return NODE_NAME;
	}

	@Override
	public IReqDesc parse(Element el)
	{
		// Attributes and children of the element are ignored, since the condition holds nothing to
		// fill.
		return new AttachEncryptedReqDesc();
	}

	@Override
	public Element createElement(Document doc, IReqDesc req)
	{
		// Only the type is checked, as there are no values to write.
		if (!(req instanceof AttachEncryptedReqDesc))
			return null;

		return doc.createElement(NODE_NAME);
	}
}
