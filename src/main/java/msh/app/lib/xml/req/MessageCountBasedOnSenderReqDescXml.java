/*
 * Converts a requirement that counts messages from a sender within an interval to and from a
 * "msg-count-sender" element by way of a DTO. parse binds the element to the DTO with the
 * inherited fromElement and then builds the requirement in dtoToDesc. The nested sender condition
 * is converted by MessageSenderReqDescXml's static dtoToDesc and descToDto. createElement runs the
 * reverse chain: requirement to DTO to element, then a copy of that element into the target
 * document.
 */
package msh.app.lib.xml.req;

import java.util.Optional;

import msh.app.lib.req.desc.MessageCountBasedOnSenderReqDesc;
import msh.app.lib.req.iface.IReqDesc;
import msh.app.lib.xml.iface.AbstractReqDescXml;
import msh.app.lib.xml.req.dto.MessageCountBasedOnSenderReqDescDto;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MessageCountBasedOnSenderReqDescXml extends AbstractReqDescXml
{
    @Override
    public String getNodeName()
    {
        return "msg-count-sender";
    }

    @Override
    public IReqDesc parse(Element el)
    {
        return dtoToDesc(fromElement(el, MessageCountBasedOnSenderReqDescDto.class));
    }

    @Override
    public Element createElement(Document doc, IReqDesc req)
    {
        // Null input or any other requirement type passes the filter as empty, so the method
        // returns null. Otherwise importNode deep-copies the element into doc, and the cast
        // narrows the returned Node back to Element.
        return Optional.ofNullable(req)
            .filter(MessageCountBasedOnSenderReqDesc.class::isInstance)
            .map(MessageCountBasedOnSenderReqDesc.class::cast)
            .map(this::descToDto)
            .map(this::dtoToElement)
            .map(element -> doc.importNode(element, true))
            .map(Element.class::cast)
            .orElse(null);
    }

    private IReqDesc dtoToDesc(MessageCountBasedOnSenderReqDescDto dto)
    {
        // The arguments follow the requirement constructor's order, comparison then value then
        // interval unit, with the sender condition last.
        return new MessageCountBasedOnSenderReqDesc
            (
                dto.getComparisonType(),
                dto.getValue(),
                dto.getIntervalUnitType(),

                MessageSenderReqDescXml.dtoToDesc(dto.getMessageSenderReqDescDto())
            );
    }

    /**
     * The DTO constructor expects the count before the comparison, which is the opposite of the
     * requirement constructor above.
     */
    private MessageCountBasedOnSenderReqDescDto descToDto(MessageCountBasedOnSenderReqDesc desc)
    {
        return new MessageCountBasedOnSenderReqDescDto
            (
                desc.getMessageCount(),
                desc.getComparisonType(),
                desc.getIntervalUnitType(),
                MessageSenderReqDescXml.descToDto(desc.getMessageSenderReqDesc())
            );
    }
}
