/*
 * Maps a recipient-add action to a recipient-add element, holding the address in email and the
 * participant type in add-to, and back.
 */
package msh.app.lib.xml.actions;

import msh.app.lib.ParticipantType;
import msh.app.lib.action.desc.RecipientAddActionDesc;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.xml.iface.IActionDescXml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RecipientAddActionDescXml implements IActionDescXml {
	private static final String ADD_RECIPIENT_NODE = "recipient-add";
	private static final String EMAIL_ATTR = "email";
	private static final String ADD_TO_ATTR = "add-to";

	@Override
	public String getNodeName() {
		return ADD_RECIPIENT_NODE;
	}

	@Override
	public IActionDesc parse(Element el) {
		var email = el.getAttribute(EMAIL_ATTR);
		var field = el.getAttribute(ADD_TO_ATTR);
		// add-to is read with ParticipantType.fromString, while createElement writes it with
		// toString, so the two must agree on spelling for a round trip.
		return new RecipientAddActionDesc(email, ParticipantType.fromString(field));
	}

	@Override
	public Element createElement(Document doc, IActionDesc at) {
		if (at instanceof RecipientAddActionDesc desc) {
			var node = doc.createElement(ADD_RECIPIENT_NODE);
			node.setAttribute(EMAIL_ATTR, desc.getEmailAddress());
			node.setAttribute(ADD_TO_ATTR, desc.getParticipantType().toString());
			return node;
		}
		// Other description types give null.
		return null;
	}
}
