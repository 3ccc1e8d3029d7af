/*
 * Converts a recipient-count requirement to and from a "msg-recipients-count" element. The "value"
 * attribute holds the count and "cmp" holds the comparison. The "field" attribute lists which
 * participant types are counted, separated by commas. parse splits and resolves that list, and
 * createElement joins it back with the same separator.
 */
package msh.app.lib.xml.req;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import msh.app.lib.ComparisonType;
import msh.app.lib.ParticipantType;
import msh.app.lib.req.desc.MessageRecipientsCountReqDesc;
import msh.app.lib.req.iface.IReqDesc;
import msh.app.lib.xml.iface.IReqDescXml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MessageRecipientsCountReqDescXml implements IReqDescXml
{
	private final static String NODE = "msg-recipients-count";
	private final static String COUNT_VALUE_ATTR = "value";
	private final static String COUNT_CMP_ATTR = "cmp";
	private final static String FIELD_ATTR = "field";
	
	@Override
	public String getNodeName()
	{
		return NODE;
	}

	@Override
	public IReqDesc parse(Element ch)
	{
		String valueStr = ch.getAttribute(COUNT_VALUE_ATTR);
		String cmpStr = ch.getAttribute(COUNT_CMP_ATTR);
		String participantTypesString = ch.getAttribute(FIELD_ATTR);

		// A non-numeric or absent value throws NumberFormatException before the other attributes
		// are converted.
		int value = Integer.parseInt(valueStr);
		ComparisonType comparisonType = ComparisonType.fromString(cmpStr);
		// The field text is split on commas, each piece is trimmed, and valueOf resolves it by
		// exact constant name. For example, "A, B" becomes constants A and B. An unknown or
		// mis-cased name, or an empty piece, makes valueOf throw IllegalArgumentException.
		List<ParticipantType> participantTypes = Arrays.stream(participantTypesString
			.split(","))
			.map(String::trim)
			.map(ParticipantType::valueOf)
			.collect(Collectors.toList());

		return new MessageRecipientsCountReqDesc(participantTypes, comparisonType, value);
	}

	@Override
	public Element createElement(Document doc, IReqDesc req)
	{
		if (req instanceof MessageRecipientsCountReqDesc messageRecipientsCountReqDesc)
		{
			Element element = doc.createElement(NODE);
			element.setAttribute(COUNT_VALUE_ATTR, String.format("%d", messageRecipientsCountReqDesc.getCount()));
			element.setAttribute(COUNT_CMP_ATTR, messageRecipientsCountReqDesc.getCmpType().toString());
			// name() gives the exact constant name that valueOf expects, so joining with commas
			// and no spaces produces text parse reads back; a single type produces no comma at
			// all.
			String participantTypesAsString = messageRecipientsCountReqDesc.getParticipantTypes().stream()
				.map(ParticipantType::name)
				.collect(Collectors.joining(","));
			element.setAttribute(FIELD_ATTR, participantTypesAsString);
			return element;
		}

		return null;
	}
}
