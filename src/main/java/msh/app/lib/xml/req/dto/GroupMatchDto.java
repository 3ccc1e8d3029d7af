/*
 * Identifies a group by id, email and name, each an XML attribute; Lombok adds getters, the empty
 * constructor Jackson needs for reading, and an all-fields constructor.
 */
package msh.app.lib.xml.req.dto;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@Getter
@NoArgsConstructor
public class GroupMatchDto {
    @JacksonXmlProperty(localName = "id", isAttribute = true)
    private String id;
    @JacksonXmlProperty(localName = "email", isAttribute = true)
    private String email;
    @JacksonXmlProperty(localName = "name", isAttribute = true)
    private String name;
}
