/*
 * Describes a message-count condition tied to the sender: threshold value, comparison and interval
 * as attributes of msg-count-sender, with the sender description nested as a child element; null
 * fields are omitted when written.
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

@JacksonXmlRootElement(localName = "msg-count-sender")
@AllArgsConstructor
@Getter
@JsonInclude(JsonInclude.Include.NON_NULL)
@NoArgsConstructor
public class MessageCountBasedOnSenderReqDescDto {
    /**
     * Integer rather than int, so an absent value attribute stays null on reading and is dropped
     * on writing instead of turning into 0.
     */
    @JacksonXmlProperty(localName = "value", isAttribute = true)
    private Integer value;

    @JacksonXmlProperty(localName = "comparison", isAttribute = true)
    private ComparisonType comparisonType;

    @JacksonXmlProperty(localName = "interval", isAttribute = true)
    private IntervalUnitType intervalUnitType;

    @JacksonXmlProperty(localName = "sender")
    private MessageSenderReqDescDto messageSenderReqDescDto;
}
