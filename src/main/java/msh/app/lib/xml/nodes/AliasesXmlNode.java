/*
 * Maps alias settings to and from an aliases element that holds a single enable attribute.
 * createElement writes "true" or "false" from isEnable, parse builds a new AliasesReqDesc from
 * that attribute, and is() checks the element name through StringHelper.equalsIgnoreCase.
 */
package msh.app.lib.xml.nodes;

import msh.app.lib.req.desc.AliasesReqDesc;
import msh.app.lib.xml.AbstractNode;
import msh.lib.base.helpers.StringHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AliasesXmlNode extends AbstractNode {

    private final static String FALSE_VALUE = "false";
    private final static String TRUE_VALUE = "true";

    private final static String NODE = "aliases";
    private final static String ENABLE_ATTR = "enable";


    public AliasesXmlNode(Element node) {
        super(node);
    }

    public static AliasesReqDesc parse(Element ch) {
        String enableStr = ch.getAttribute( ENABLE_ATTR );
        AliasesReqDesc aliases = new AliasesReqDesc();
        // Anything other than a match for "true", including a missing attribute, leaves aliases
        // disabled.
        aliases.setEnable( StringHelper.equalsIgnoreCase(enableStr, TRUE_VALUE));
        return aliases;
    }

    public static Element createElement(Document doc, AliasesReqDesc desc) {
        Element el = doc.createElement(NODE);
        el.setAttribute(ENABLE_ATTR, desc.isEnable() ? TRUE_VALUE : FALSE_VALUE);
        return el;
    }

    public static boolean is(Element elem) {
        return StringHelper.equalsIgnoreCase(elem.getNodeName(), NODE);
    }


}
