/*
 * Describes how to match a message sender: a match-by attribute on msg-sender plus optional
 * by-email, by-user, by-group and by-domain children; null fields are omitted when written.
 */
package msh.app.lib.xml.req.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

import msh.app.lib.MatchByType;

@JacksonXmlRootElement(localName = "msg-sender")
@AllArgsConstructor
@Getter
@JsonInclude(JsonInclude.Include.NON_NULL)
@NoArgsConstructor
public class MessageSenderReqDescDto {
    @JacksonXmlProperty(localName = "match-by", isAttribute = true)
    private MatchByType matchByType;

    /**
     * The four by-* children are independent nullable fields, so the shown code lets any number of
     * them be set together.
     */
    @JacksonXmlProperty(localName = "by-email")
    private EmailAddressMatchDto emailAddressMatchDto;

    @JacksonXmlProperty(localName = "by-user")
    private UserMatchDto userMatchDto;

    @JacksonXmlProperty(localName = "by-group")
    private GroupMatchDto groupMatchDto;

    @JacksonXmlProperty(localName = "by-domain")
    private DomainMatchDto domainMatchDto;
}
