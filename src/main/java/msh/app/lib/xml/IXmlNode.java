package msh.app.lib.xml;

import org.w3c.dom.Element;

/**
 * A wrapper around one element of a settings file.
 */
public interface IXmlNode {

    Element getElement();
}
