/*
 * Converts between DOM elements and Jackson-XML DTOs by going through XML text both ways. A
 * subclass turns an incoming element into its DTO with fromElement and turns a DTO back into an
 * element with dtoToElement. Both directions share one mapper, so a DTO's annotated fields fix the
 * element's shape in both directions. Any failure is rethrown unchecked, with the element name or
 * DTO class in the message.
 */
package msh.app.lib.xml.iface;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Base of the condition mappers that go through a Jackson-XML DTO; the DTO's annotated fields
 * decide the element's shape.
 */
public abstract class AbstractReqDescXml implements IReqDescXml {

    /**
     * The mapper sees fields only, not getters or setters, so DTOs need no accessors. Unknown
     * attributes or children are skipped rather than failing the read.
     */
    private static final XmlMapper MAPPER = XmlMapper.builder()
            .visibility(PropertyAccessor.ALL, Visibility.NONE)
            .visibility(PropertyAccessor.FIELD, Visibility.ANY)
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .build();

    protected <T> T fromElement(Element el, Class<T> cls) {
        try {
            StringWriter writer = new StringWriter();
            var transformer = TransformerFactory.newInstance().newTransformer();
            // The element is written without an XML declaration, so the mapper gets only the
            // element's own markup.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.transform(new DOMSource(el), new StreamResult(writer));
            // The element's name is not checked against the DTO, since the mapper reads the root's
            // content whatever its name.
            return MAPPER.readValue(writer.toString(), cls);
        } catch (Exception ex) {
            throw new RuntimeException("Cannot read <%s>".formatted(el.getNodeName()), ex);
        }
    }

    /**
     * @return the root element of a new document; callers import it into theirs
     */
    protected Element dtoToElement(Object dto) {
        try {
            // The DTO's class decides the root element name unless an annotation on it sets
            // another.
            String xml = MAPPER.writeValueAsString(dto);
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement();
        } catch (Exception ex) {
            throw new RuntimeException("Cannot write " + dto.getClass().getSimpleName(), ex);
        }
    }
}
