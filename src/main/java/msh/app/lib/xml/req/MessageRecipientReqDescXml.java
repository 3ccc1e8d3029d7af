/*
 * Converts a recipient-matching requirement to and from a "msg-recipient" element by way of a DTO.
 * Its static dtoToDesc and descToDto are public so the per-recipient message-count mapper can
 * reuse them for its nested recipient part. A recipient is matched either by an email address with
 * a pattern, or by user, group or domain references, and each of these parts may be absent in the
 * DTO.
 */
package msh.app.lib.xml.req;

import java.util.Optional;

import msh.app.lib.req.desc.DomainMatch;
import msh.app.lib.req.desc.GroupMatch;
import msh.app.lib.req.desc.MessageRecipientReqDesc;
import msh.app.lib.req.desc.UserMatch;
import msh.app.lib.req.iface.IReqDesc;
import msh.app.lib.xml.iface.AbstractReqDescXml;
import msh.app.lib.xml.req.dto.DomainMatchDto;
import msh.app.lib.xml.req.dto.EmailAddressMatchDto;
import msh.app.lib.xml.req.dto.GroupMatchDto;
import msh.app.lib.xml.req.dto.MessageRecipientReqDescDto;
import msh.app.lib.xml.req.dto.UserMatchDto;
import msh.lib.base.SearchPatternType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MessageRecipientReqDescXml extends AbstractReqDescXml
{
	/**
	 * A missing email part becomes an empty address with SearchPatternType.EXACT. Missing user,
	 * group or domain parts become null. The match type, participant types and any-or-all setting
	 * are copied unchanged.
	 */
	public static MessageRecipientReqDesc dtoToDesc(MessageRecipientReqDescDto dto)
	{
		return new MessageRecipientReqDesc
			(
				dto.getMatchByType(),
				Optional.ofNullable(dto.getEmailAddressMatchDto())
					.map(EmailAddressMatchDto::getEmailAddress)
					.orElse(""),
				Optional.ofNullable(dto.getEmailAddressMatchDto())
					.map(EmailAddressMatchDto::getSearchPatternType)
					.orElse(SearchPatternType.EXACT),
				Optional.ofNullable(dto.getUserMatchDto())
					.map(userMatchDto -> new UserMatch(userMatchDto.getId(), userMatchDto.getEmailAddress(), userMatchDto.getDisplayName()))
					.orElse(null),
				Optional.ofNullable(dto.getGroupMatchDto())
					.map(groupMatchDto -> new GroupMatch(groupMatchDto.getId(), groupMatchDto.getEmail(), groupMatchDto.getName()))
					.orElse(null),
				Optional.ofNullable(dto.getDomainMatchDto())
					.map(domainMatchDto -> new DomainMatch(domainMatchDto.getId(), domainMatchDto.getName()))
					.orElse(null),
				dto.getParticipantTypes(),
				dto.getAnyOrAllType()
			);
	}
	
	/**
	 * The user, group and domain parts are converted only when present and stay null otherwise.
	 * Each record's accessors map field by field onto the matching DTO constructor.
	 */
	public static MessageRecipientReqDescDto descToDto(MessageRecipientReqDesc desc)
	{
		UserMatchDto userDto = Optional.ofNullable(desc.getUserMatch())
			.map(user -> new UserMatchDto(user.id(), user.email(), user.displayName()))
			.orElse(null);
		GroupMatchDto groupDto = Optional.ofNullable(desc.getGroupMatch())
			.map(group -> new GroupMatchDto(group.id(), group.email(), group.name()))
			.orElse(null);
		DomainMatchDto domainDto = Optional.ofNullable(desc.getDomainMatch())
			.map(domain -> new DomainMatchDto(domain.id(), domain.name()))
			.orElse(null);
		// Unlike the other three parts, the email part is always built, even when the requirement
		// does not match by email address.
		EmailAddressMatchDto emailDto = new EmailAddressMatchDto(desc.getEmailAddress(), desc.getSearchPatternType());
		
		// The DTO constructor orders its arguments as match type, any-or-all, participant types,
		// then email, user, group and domain.
		return new MessageRecipientReqDescDto(desc.getMatchByType(), desc.getAnyOrAllType(), desc.getParticipantTypes(), emailDto, userDto, groupDto, domainDto);
	}
	
	@Override
	public String getNodeName()
	{
		return "msg-recipient";
	}

	@Override
	public IReqDesc parse(Element el)
	{
		// fromElement binds the element to the DTO before the static dtoToDesc turns it into a
		// requirement.
		return dtoToDesc(fromElement(el, MessageRecipientReqDescDto.class));
	}

	@Override
	public Element createElement(Document doc, IReqDesc req)
	{
		// A null or non-recipient requirement yields null. Otherwise the DTO is turned into an
		// element, importNode deep-copies it into doc, and the cast narrows the returned Node to
		// Element.
		return Optional.ofNullable(req)
			.filter(MessageRecipientReqDesc.class::isInstance)
			.map(MessageRecipientReqDesc.class::cast)
			.map(r -> descToDto(r))
			.map(r -> dtoToElement(r))
			.map(r -> doc.importNode(r, true))
			.map(Element.class::cast)
			.orElse(null);
	}
}
