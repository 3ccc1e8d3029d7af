/*
 * Carries an e-mail address and the search pattern to apply to it, both written as the XML
 * attributes email and search-pattern on the element that embeds it, such as by-email.
 */
package msh.app.lib.xml.req.dto;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

import msh.lib.base.SearchPatternType;

@AllArgsConstructor
@Getter
@NoArgsConstructor
public class EmailAddressMatchDto {
    @JacksonXmlProperty(localName = "email", isAttribute = true)
    private String emailAddress;
    @JacksonXmlProperty(localName = "search-pattern", isAttribute = true)
    private SearchPatternType searchPatternType;
}
