/*
 * Describes a message-count condition tied to recipients: a threshold value, a comparison and an
 * interval as attributes of msg-count-recipient, with the recipient description as a nested child
 * element; null fields are omitted when written.
 */
package msh.app.lib.xml.req.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

import msh.app.lib.ComparisonType;
import msh.lib.base.IntervalUnitType;

@JacksonXmlRootElement(localName = "msg-count-recipient")
@AllArgsConstructor
@Getter
@JsonInclude(JsonInclude.Include.NON_NULL)
@NoArgsConstructor
public class MessageCountBasedOnRecipientReqDescDto {
    /**
     * Integer rather than int, so an absent value attribute stays null on reading and is left out
     * again on writing instead of becoming 0.
     */
    @JacksonXmlProperty(localName = "value", isAttribute = true)
    private Integer value;

    @JacksonXmlProperty(localName = "comparison", isAttribute = true)
    private ComparisonType comparisonType;

    @JacksonXmlProperty(localName = "interval", isAttribute = true)
    private IntervalUnitType intervalUnitType;

    @JacksonXmlProperty(localName = "recipient")
    private MessageRecipientReqDescDto messageRecipientReqDescDto;
}
