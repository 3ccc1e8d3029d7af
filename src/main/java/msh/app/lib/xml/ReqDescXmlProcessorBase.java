/*
 * Converts a rule's condition or exception list to and from an element whose name the caller
 * chooses. The element's type attribute holds the list's any-or-all state. Subclasses register one
 * mapper per requirement class. Writing picks the mapper by the exact runtime class, and reading
 * picks it by matching element names without regard to case. Items with no mapper are logged as
 * warnings and dropped.
 */
package msh.app.lib.xml;

import java.util.LinkedHashMap;
import java.util.Map;

import msh.app.lib.AnyOrAllType;
import msh.app.lib.req.ReqDescCollection;
import msh.app.lib.req.iface.IReqDesc;
import msh.app.lib.req.iface.IReqDescCollection;
import msh.app.lib.xml.iface.IReqDescXml;
import msh.lib.base.helpers.StringHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Writes and reads a rule's "conditions" or "exceptions" element, {@code type="all|any"}, through
 * the mappers a rule kind registers.
 */
public abstract class ReqDescXmlProcessorBase {

    private static final Logger log = LoggerFactory.getLogger(ReqDescXmlProcessorBase.class);
    private static final String TYPE_ATTR = "type";

    /**
     * Kept in registration order, because parse takes the first mapper whose node name matches.
     */
    private final Map<Class<? extends IReqDesc>, IReqDescXml> mappers = new LinkedHashMap<>();

    /**
     * A second add for the same class replaces the first mapper.
     */
    protected void add(Class<? extends IReqDesc> cls, IReqDescXml mapper) {
        mappers.put(cls, mapper);
    }

    /**
     * nodeName is the caller's choice, so the same code writes both the conditions and the
     * exceptions element.
     */
    public Element createElement(Document doc, IReqDescCollection reqs, String nodeName) {
        Element result = doc.createElement(nodeName);
        // The constant's name is lowercased; for example, a constant named ALL is written as
        // type="all".
        result.setAttribute(TYPE_ATTR, reqs.getConditionState().name().toLowerCase());
        for (IReqDesc req : reqs) {
            IReqDescXml mapper = mappers.get(req.getClass());
            Element el = mapper != null ? mapper.createElement(doc, req) : null;
            if (el != null) {
                result.appendChild(el);
            } else {
                log.warn("No XML mapping for condition {}", req.getClass().getName());
            }
        }
        return result;
    }

    public IReqDescCollection parse(Element el, AnyOrAllType dflt) {
        // The type attribute, "" when it is absent, is passed to AnyOrAllType.fromString along
        // with the caller's default.
        ReqDescCollection result = new ReqDescCollection(AnyOrAllType.fromString(el.getAttribute(TYPE_ATTR), dflt));
        NodeList children = el.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            // Only element children are read; whitespace text and comments between them are passed
            // over.
            if (child instanceof Element ch) {
                // Case-insensitive match on the node name; the first match in registration order
                // is used.
                IReqDescXml mapper = mappers.values().stream()
                        .filter(m -> StringHelper.equalsIgnoreCase(m.getNodeName(), ch.getNodeName()))
                        .findFirst().orElse(null);
                if (mapper != null) {
                    result.add(mapper.parse(ch));
                } else {
                    // The unknown element is skipped and the remaining siblings are still parsed.
                    log.warn("Unknown condition <{}> skipped", ch.getNodeName());
                }
            }
        }
        return result;
    }
}
