/*
 * Reads and writes a recipient-remove element carrying an address, a match mode and a
 * comma-separated list of participant types to remove from. parse splits that list into
 * ParticipantType values and builds the description through its builder. createElement joins the
 * values back with commas.
 */
package msh.app.lib.xml.actions;

import java.util.Arrays;
import java.util.stream.Collectors;

import msh.app.lib.ParticipantType;
import msh.app.lib.action.desc.RecipientRemoveActionDesc;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.xml.iface.IActionDescXml;
import msh.lib.base.SearchPatternType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RecipientRemoveActionDescXml implements IActionDescXml {
	static String RECIPIENT_REMOVE_NODE = "recipient-remove";
	static String EMAIL_ATTR = "email";
	static String MATCH_USING_ATTR = "match-using";
	static String REMOVE_FROM_ATTR = "remove-from";

	@Override
	public String getNodeName() {
		return RECIPIENT_REMOVE_NODE;
	}

	@Override
	public IActionDesc parse(Element el) {
		var emailAddress = el.getAttribute(EMAIL_ATTR);
		var matchUsing = SearchPatternType.fromString(el.getAttribute(MATCH_USING_ATTR));
		// Names are case-sensitive: an entry such as to, or any name not in ParticipantType, makes
		// valueOf throw IllegalArgumentException and fails the whole parse.
		var removeFrom = el.getAttribute(REMOVE_FROM_ATTR);
		// Each entry is trimmed and matched by exact enum name, so "TO, CC" gives two types; an
		// empty attribute, as written for an empty list, gives an empty list.
		var participantTypes = Arrays.stream(removeFrom.split(","))
			.map(String::trim)
			.filter(s -> !s.isEmpty())
			.map(ParticipantType::valueOf)
			.collect(Collectors.toList());
		return RecipientRemoveActionDesc.builder()
			.emailAddress(emailAddress)
			.matchUsing(matchUsing)
			.removeFrom(participantTypes)
			.build();
	}

	@Override
	public Element createElement(Document doc, IActionDesc at) {
		if (at instanceof RecipientRemoveActionDesc desc) {
			var node = doc.createElement(RECIPIENT_REMOVE_NODE);
			node.setAttribute(EMAIL_ATTR, desc.getEmailAddress());
			// match-using is written with toString and read back with
			// SearchPatternType.fromString.
			node.setAttribute(MATCH_USING_ATTR, desc.getMatchUsing().toString());
			// Enum names are joined with a bare comma, so [TO, CC] gives TO,CC, which parse splits
			// back into the same two values; an empty list gives an empty string.
			var participantTypesAsString = desc.getRemoveFrom().stream()
				.map(Enum::name)
				.collect(Collectors.joining(","));
			node.setAttribute(REMOVE_FROM_ATTR, participantTypesAsString);
			return node;
		}
		return null;
	}
}
