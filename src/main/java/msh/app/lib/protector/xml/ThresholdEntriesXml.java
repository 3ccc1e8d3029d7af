/*
 * Maps the XML form of a threshold list with Jackson: a root element named threshold holding
 * repeated entry elements.
 */
package msh.app.lib.protector.xml;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@JacksonXmlRootElement(localName = "threshold")
public class ThresholdEntriesXml
{
    /**
     * useWrapping false puts each entry directly under the root instead of inside an extra list
     * element.
     */
    @JacksonXmlElementWrapper(useWrapping = false)
    @JacksonXmlProperty(localName = "entry")
    private List<ThresholdEntryXml> thresholdEntryXmlList = new ArrayList<>();

    public void add(ThresholdEntryXml thresholdEntryXml)
    {
        thresholdEntryXmlList.add(thresholdEntryXml);
    }
}
