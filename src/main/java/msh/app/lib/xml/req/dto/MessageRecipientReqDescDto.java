/*
 * Describes which recipients a message must have: match-by, match and search-in attributes plus
 * optional by-email, by-user, by-group and by-domain children. Participant types live in the field
 * as one comma-separated string so they fit a single XML attribute; the constructor flattens a
 * list into it and getParticipantTypes splits it back.
 */
package msh.app.lib.xml.req.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.NoArgsConstructor;

import msh.app.lib.AnyOrAllType;
import msh.app.lib.MatchByType;
import msh.app.lib.ParticipantType;

@JacksonXmlRootElement(localName = "msg-recipient")
@Getter
@JsonInclude(JsonInclude.Include.NON_NULL)
@NoArgsConstructor
public class MessageRecipientReqDescDto {
    @JacksonXmlProperty(localName = "match-by", isAttribute = true)
    private MatchByType matchByType;

    @JacksonXmlProperty(localName = "match", isAttribute = true)
    private AnyOrAllType anyOrAllType;

    // Participant types kept as a comma-separated list of enum names
    @JacksonXmlProperty(localName = "search-in", isAttribute = true)
    private String participantTypesStr;

    @JacksonXmlProperty(localName = "by-email")
    private EmailAddressMatchDto emailAddressMatchDto;

    @JacksonXmlProperty(localName = "by-user")
    private UserMatchDto userMatchDto;

    @JacksonXmlProperty(localName = "by-group")
    private GroupMatchDto groupMatchDto;

    @JacksonXmlProperty(localName = "by-domain")
    private DomainMatchDto domainMatchDto;

    /**
     * Unlike the other fields, the participant types come in as a list and are stored flattened;
     * all other arguments are kept as given.
     */
    public MessageRecipientReqDescDto(MatchByType matchByType, AnyOrAllType anyOrAllType,
            List<ParticipantType> participantTypes, EmailAddressMatchDto emailAddressMatchDto,
            UserMatchDto userMatchDto, GroupMatchDto groupMatchDto,
            DomainMatchDto domainMatchDto) {
        this.matchByType = matchByType;
        this.anyOrAllType = anyOrAllType;
        // A null list stays null so NON_NULL omits search-in; an empty list gives an empty string;
        // two types give NAME1,NAME2 with no spaces.
        this.participantTypesStr = Optional.ofNullable(participantTypes).map(pts ->
            pts.stream().map(ParticipantType::name).collect(Collectors.joining(","))
        ).orElse(null);
        this.emailAddressMatchDto = emailAddressMatchDto;
        this.userMatchDto = userMatchDto;
        this.groupMatchDto = groupMatchDto;
        this.domainMatchDto = domainMatchDto;
    }

    /**
     * Splits on commas, trims each piece so "NAME1, NAME2" reads like "NAME1,NAME2", and maps each
     * through ParticipantType.fromString; absent search-in returns null, and each call builds a
     * new list.
     */
    public List<ParticipantType> getParticipantTypes() {
        return Optional.ofNullable(participantTypesStr).map(pts ->
            Arrays.stream(pts.split(",")).map(String::trim).map(ParticipantType::fromString)
                .collect(Collectors.toList())).orElse(null);
    }
}
