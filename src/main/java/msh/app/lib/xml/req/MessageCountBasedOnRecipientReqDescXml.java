/*
 * Converts a requirement that counts messages for a recipient within an interval to and from a
 * "msg-count-recipient" element. It goes through a DTO instead of setting attributes by hand.
 * parse lets the inherited fromElement bind the element to the DTO, then dtoToDesc builds the
 * requirement. The nested recipient part is handed to MessageRecipientReqDescXml's static
 * converters, and createElement runs the same chain in reverse.
 */
package msh.app.lib.xml.req;

import java.util.Optional;

import msh.app.lib.req.desc.MessageCountBasedOnRecipientReqDesc;
import msh.app.lib.req.iface.IReqDesc;
import msh.app.lib.xml.iface.AbstractReqDescXml;
import msh.app.lib.xml.req.dto.MessageCountBasedOnRecipientReqDescDto;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MessageCountBasedOnRecipientReqDescXml extends AbstractReqDescXml
{
	@Override
	public String getNodeName()
	{
		return "msg-count-recipient";
	}

	@Override
	public IReqDesc parse(Element el)
	{
		return dtoToDesc(fromElement(el, MessageCountBasedOnRecipientReqDescDto.class));
	}

	@Override
	public Element createElement(Document doc, IReqDesc req)
	{
		// A null or non-matching requirement drops out at the filter and yields null. importNode
		// with true copies the built element and its subtree into doc, and the cast is needed
		// because importNode returns a Node.
		return Optional.ofNullable(req)
			.filter(MessageCountBasedOnRecipientReqDesc.class::isInstance)
			.map(MessageCountBasedOnRecipientReqDesc.class::cast)
			.map(this::descToDto)
			.map(this::dtoToElement)
			.map(element -> doc.importNode(element, true))
			.map(Element.class::cast)
			.orElse(null);
	}

	private IReqDesc dtoToDesc(MessageCountBasedOnRecipientReqDescDto dto)
	{
		return new MessageCountBasedOnRecipientReqDesc
		(
			dto.getComparisonType(),
			dto.getValue(),
			dto.getIntervalUnitType(),
			MessageRecipientReqDescXml.dtoToDesc(dto.getMessageRecipientReqDescDto())
		);
	}

	/**
	 * The two constructors take their arguments in different orders: the DTO takes the count
	 * first, while the requirement takes the comparison first. Keep each call aligned with its own
	 * constructor.
	 */
	private MessageCountBasedOnRecipientReqDescDto descToDto(MessageCountBasedOnRecipientReqDesc desc)
	{
		return new MessageCountBasedOnRecipientReqDescDto
		(
			desc.getMessageCount(),
			desc.getComparisonType(),
			desc.getIntervalUnitType(),
			MessageRecipientReqDescXml.descToDto(desc.getMessageRecipientReqDesc())
		);
	}
}
