package msh.app.lib.xml.req.dto;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * Domain criterion whose id and name arrive as XML attributes.
 */
@AllArgsConstructor
@Getter
@NoArgsConstructor
public class DomainMatchDto {
    @JacksonXmlProperty(localName = "id", isAttribute = true)
    private String id;
    @JacksonXmlProperty(localName = "name", isAttribute = true)
    private String name;
}
