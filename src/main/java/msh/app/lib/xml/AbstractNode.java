package msh.app.lib.xml;

import org.w3c.dom.Element;

/**
 * Base of the settings node codecs: holds the wrapped element and the shared "enable" helpers.
 */
public abstract class AbstractNode implements IXmlNode {

    private static final String ENABLE_ATTR = "enable";

    private final Element node;

    protected AbstractNode(Element node) {
        this.node = node;
    }

    @Override
    public Element getElement() {
        return node;
    }

    /**
     * Reads the "enable" attribute of the element.
     */
    protected static boolean enable(Element el) {
        return enable(el.getAttribute(ENABLE_ATTR));
    }

    protected static boolean enable(String value) {
        return Boolean.parseBoolean(value);
    }

    protected static String enable(boolean value) {
        return Boolean.toString(value);
    }
}
