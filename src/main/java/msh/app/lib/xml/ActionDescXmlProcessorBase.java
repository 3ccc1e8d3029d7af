/*
 * Converts a rule's action list to and from an "actions" element, using mappers that subclasses
 * register per descriptor class. Writing looks up a mapper by the exact runtime class of each
 * action. Reading matches each child element's name against the mappers' node names, ignoring
 * case. Actions or elements without a mapper are logged as warnings and left out, so such a round
 * trip can lose items.
 */
package msh.app.lib.xml;

import java.util.LinkedHashMap;
import java.util.Map;

import msh.app.lib.action.desc.ActionDescCollection;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.action.iface.IActionDescCollection;
import msh.app.lib.xml.iface.IActionDescXml;
import msh.lib.base.helpers.StringHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Writes and reads the "actions" element of a rule through the mappers a rule kind registers.
 */
public abstract class ActionDescXmlProcessorBase {

    private static final Logger log = LoggerFactory.getLogger(ActionDescXmlProcessorBase.class);
    private static final String ACTIONS_NODE = "actions";

    /**
     * Insertion order matters in parse: when two mappers share a node name, the one registered
     * first wins.
     */
    private final Map<Class<? extends IActionDesc>, IActionDescXml> mappers = new LinkedHashMap<>();

    /**
     * A second add for the same class replaces the first mapper.
     */
    protected void add(Class<? extends IActionDesc> cls, IActionDescXml mapper) {
        mappers.put(cls, mapper);
    }

    public Element createElement(Document doc, IActionDescCollection actions) throws Exception {
        Element result = doc.createElement(ACTIONS_NODE);
        for (IActionDesc action : actions) {
            // Exact class lookup, so a subclass of a registered class is not found unless it has
            // its own registration.
            IActionDescXml mapper = mappers.get(action.getClass());
            // A mapper that returns null is handled the same way as a missing one: the action is
            // logged and skipped.
            Element el = mapper != null ? mapper.createElement(doc, action) : null;
            if (el != null) {
                result.appendChild(el);
            } else {
                log.warn("No XML mapping for action {}", action.getClass().getName());
            }
        }
        return result;
    }

    public IActionDescCollection parse(Element actionsElement) {
        ActionDescCollection result = new ActionDescCollection();
        NodeList children = actionsElement.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            // Text and comment nodes between the elements, such as indentation whitespace, are not
            // Elements and are passed over.
            if (child instanceof Element el) {
                // Case-insensitive match, so a <Move> element is read by a mapper whose node name
                // is "move".
                IActionDescXml mapper = mappers.values().stream()
                        .filter(m -> StringHelper.equalsIgnoreCase(m.getNodeName(), el.getNodeName()))
                        .findFirst().orElse(null);
                if (mapper != null) {
                    result.add(mapper.parse(el));
                } else {
                    log.warn("Unknown action <{}> skipped", el.getNodeName());
                }
            }
        }
        return result;
    }
}
