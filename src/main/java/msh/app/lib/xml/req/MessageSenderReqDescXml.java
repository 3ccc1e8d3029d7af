/*
 * Converts message-sender requirement descriptions to and from XML by way of a DTO. descToDto and
 * dtoToDesc map between MessageSenderReqDesc and MessageSenderReqDescDto, copying the user, group
 * and domain matches only when they are present and leaving the matching field null otherwise.
 * parse reads the element into a DTO with the inherited fromElement and then builds the
 * description. createElement goes the other way: it turns the description into a DTO, then into an
 * element with dtoToElement, and imports that element into the target document.
 */
package msh.app.lib.xml.req;

import java.util.Optional;

import msh.app.lib.req.desc.DomainMatch;
import msh.app.lib.req.desc.GroupMatch;
import msh.app.lib.req.desc.MessageSenderReqDesc;
import msh.app.lib.req.desc.UserMatch;
import msh.app.lib.req.iface.IReqDesc;
import msh.app.lib.xml.iface.AbstractReqDescXml;
import msh.app.lib.xml.req.dto.DomainMatchDto;
import msh.app.lib.xml.req.dto.EmailAddressMatchDto;
import msh.app.lib.xml.req.dto.GroupMatchDto;
import msh.app.lib.xml.req.dto.MessageSenderReqDescDto;
import msh.app.lib.xml.req.dto.UserMatchDto;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MessageSenderReqDescXml extends AbstractReqDescXml {
	public static MessageSenderReqDescDto descToDto(MessageSenderReqDesc desc) {
		// Wrapping each match in Optional turns an absent user, group or domain match into a null
		// DTO field instead of a NullPointerException.
		UserMatchDto userDto = Optional.ofNullable(desc.getUserMatch()).map(user -> new UserMatchDto(user.id(), user.email(), user.displayName())).orElse(null);
		GroupMatchDto groupDto = Optional.ofNullable(desc.getGroupMatch()).map(group -> new GroupMatchDto(group.id(), group.email(), group.name())).orElse(null);
		DomainMatchDto domainDto = Optional.ofNullable(desc.getDomainMatch()).map(domain -> new DomainMatchDto(domain.id(), domain.name())).orElse(null);
		
		// The email address and its search pattern type always go into a new EmailAddressMatchDto,
		// so dtoToDesc can read that nested DTO without a null check.
		return new MessageSenderReqDescDto(
				desc.getMatchByType(),
				new EmailAddressMatchDto(
						desc.getEmailAddress(),
						desc.getSearchPatternType()
						),
				userDto,
				groupDto,
				domainDto
				);
	}
	/**
	 * Precondition: the DTO must carry an EmailAddressMatchDto, because it is dereferenced
	 * directly; the three optional matches may be null and stay null.
	 */
	public static MessageSenderReqDesc dtoToDesc(MessageSenderReqDescDto dto) {
		return new MessageSenderReqDesc(
				dto.getMatchByType(),
				dto.getEmailAddressMatchDto().getEmailAddress(),
				dto.getEmailAddressMatchDto().getSearchPatternType(),
				Optional.ofNullable(dto.getUserMatchDto())
					.map(userMatchDto -> new UserMatch(userMatchDto.getId(), userMatchDto.getEmailAddress(), userMatchDto.getDisplayName()))
					.orElse(null),
				Optional.ofNullable(dto.getGroupMatchDto())
					.map(groupMatchDto -> new GroupMatch(groupMatchDto.getId(), groupMatchDto.getEmail(), groupMatchDto.getName()))
					.orElse(null),
				Optional.ofNullable(dto.getDomainMatchDto())
					.map(domainMatchDto -> new DomainMatch(domainMatchDto.getId(), domainMatchDto.getName()))
					.orElse(null)
		);
	}
	
	@Override
	public String getNodeName() {
		return "msg-sender";
	}
	
	@Override
	public IReqDesc parse(Element el) {
		MessageSenderReqDescDto dto = fromElement(el, MessageSenderReqDescDto.class);
		return dtoToDesc(dto);
	}
	
	@Override
	public Element createElement(Document doc, IReqDesc req) {
		if (req instanceof MessageSenderReqDesc) {
			MessageSenderReqDesc desc = (MessageSenderReqDesc)req;
			// importNode with deep set to true copies the whole element tree into doc, and the
			// returned copy is the one owned by doc that callers can append there.
			return (Element) doc.importNode(dtoToElement(MessageSenderReqDescXml.descToDto(desc)), true);
		}
		// Returning null tells the caller that this handler does not apply to the given
		// description type.
		return null;
	}
}
