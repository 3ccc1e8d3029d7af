/*
 * Maps a message-direction requirement to a "msg-direction" element whose single "value" attribute
 * holds the direction.
 */
package msh.app.lib.xml.req;

import msh.app.lib.MessageDirection;
import msh.app.lib.req.desc.MessageDirectionReqDesc;
import msh.app.lib.req.iface.IReqDesc;
import msh.app.lib.xml.iface.IReqDescXml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MessageDirectionReqDescXml implements IReqDescXml
{
	/**
	 * Package-private constants, so other classes in msh.app.lib.xml.req can refer to this node
	 * and attribute name.
	 */
	final static String NODE = "msg-direction";
	final static String ATTRIBUTE = "value";

	@Override
	public String getNodeName()
	{
		return NODE;
	}

	@Override
	public IReqDesc parse(Element element)
	{
		MessageDirection messageDirection = MessageDirection.fromString(element.getAttribute(ATTRIBUTE));
		return new MessageDirectionReqDesc(messageDirection);
	}

	@Override
	public Element createElement(Document doc, IReqDesc req)
	{
		if (req instanceof MessageDirectionReqDesc messageDirectionReq)
		{
			Element element = doc.createElement(NODE);
			// The direction's string form is written lower-cased; parse passes that lower-cased
			// text to MessageDirection.fromString.
			element.setAttribute(ATTRIBUTE, messageDirectionReq.getMessageDirection().toString().toLowerCase());
			return element;
		}

		return null;
	}
}
