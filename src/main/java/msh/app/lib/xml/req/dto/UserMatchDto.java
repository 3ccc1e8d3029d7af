/*
 * Identifies a user by id, e-mail address and display name, each written as an XML attribute on
 * the embedding element, such as by-user.
 */
package msh.app.lib.xml.req.dto;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@Getter
@NoArgsConstructor
public class UserMatchDto {
    @JacksonXmlProperty(localName = "id", isAttribute = true)
    private String id;
    @JacksonXmlProperty(localName = "email", isAttribute = true)
    private String emailAddress;
    @JacksonXmlProperty(localName = "display-name", isAttribute = true)
    private String displayName;
}
