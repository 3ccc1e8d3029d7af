/*
 * Maps a message-type requirement to a "message-type" element whose value attribute holds the
 * type, and maps such an element back.
 */
package msh.app.lib.xml.req;

import msh.app.lib.MessageType;
import msh.app.lib.req.desc.MessageTypeReqDesc;
import msh.app.lib.req.iface.IReqDesc;
import msh.app.lib.xml.iface.IReqDescXml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MessageTypeReqDescXml implements IReqDescXml {
	final static String NODE_NAME = "message-type";
	final static String VALUE_ATTR = "value";
	
	@Override
	public String getNodeName() {
		return NODE_NAME;
	}
	
	@Override
	public IReqDesc parse(Element el) {
		// The attribute text goes to MessageType.fromString unchanged, and an absent attribute
		// arrives as an empty string.
		MessageType messageType = MessageType.fromString(el.getAttribute(VALUE_ATTR));
		
		return new MessageTypeReqDesc(messageType);
	}
	
	@Override
	public Element createElement(Document doc, IReqDesc req) {
		if (req instanceof MessageTypeReqDesc) {
			MessageTypeReqDesc messageTypeReqDesc = (MessageTypeReqDesc)req;
			Element element = doc.createElement(NODE_NAME);
			element.setAttribute(VALUE_ATTR, messageTypeReqDesc.getMessageType().toString().toLowerCase()); // we use lower case value
			return element;
		}
		
		// Null signals that the description is not a MessageTypeReqDesc, so another handler must
		// write it.
		return null;
	}

}
