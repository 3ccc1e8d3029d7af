package msh.app.lib.xml.nodes;

import msh.app.lib.settings.RuleType;
import msh.app.lib.settings.RulesProcessingConfig;
import msh.app.lib.xml.AbstractNode;
import msh.lib.base.helpers.StringHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Maps which kinds of rules are processed to and from a "rules-processing" element, one
 * true/false attribute per kind; a missing attribute means the kind is processed.
 */
public class RulesProcessingXmlNode extends AbstractNode {

    private static final String NODE_NAME = "rules-processing";

    public RulesProcessingXmlNode(Element node) {
        super(node);
    }

    public static Element createElement(Document doc, RulesProcessingConfig config) {
        Element el = doc.createElement(NODE_NAME);
        for (RuleType type : RuleType.values()) {
            el.setAttribute(type.name().toLowerCase(), Boolean.toString(config.isEnabled(type)));
        }
        return el;
    }

    public static boolean is(Element elem) {
        return StringHelper.equalsIgnoreCase(elem.getNodeName(), NODE_NAME);
    }

    public static RulesProcessingConfig parse(Element el) {
        RulesProcessingConfig config = RulesProcessingConfig.allEnabled();
        for (RuleType type : RuleType.values()) {
            config.setEnabled(type, !StringHelper.equalsIgnoreCase(el.getAttribute(type.name().toLowerCase()), "false"));
        }
        return config;
    }
}
