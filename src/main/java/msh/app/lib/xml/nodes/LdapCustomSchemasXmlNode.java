/*
 * Writes a collection of LDAP schemas as an ldap-schemas element and reads such an element back.
 * createElement appends one schema child per entry, in the collection's iteration order, carrying
 * that entry's id and name attributes. parse creates a new LdapSchemas and walks the element's
 * direct children. is() matches the element name through StringHelper.equalsIgnoreCase.
 */
package msh.app.lib.xml.nodes;

import msh.app.lib.ldap.scheme.LdapSchema;
import msh.app.lib.ldap.scheme.LdapSchemas;
import msh.app.lib.xml.AbstractNode;
import msh.lib.base.helpers.StringHelper;
import msh.lib.base.iface.IContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LdapCustomSchemasXmlNode extends AbstractNode {

    /**
     * Nazwa nieroznika dla kategorii specyfikacje do serwera LDAP
     */
    private static final String LDAP_CUSTOM_SCHEMAS_NODE_NAME = "ldap-schemas";

    private static final String LDAP_SCHEMA_NODE_NAME = "schema";

    public LdapCustomSchemasXmlNode(Element node) {
        super(node);
    }

    public static Element createElement(IContext context, Document doc, LdapSchemas schemas) {
        // -> -> ldap schemas
        Element schemasElement = doc.createElement(LDAP_CUSTOM_SCHEMAS_NODE_NAME);

        // -> -> -> single ldap schema
        for (LdapSchema schema : schemas) {
            // Each schema becomes a schema element with only id and name; the entries' attributes
            // and queries are not written here.
            Element schemaElement = doc.createElement(LDAP_SCHEMA_NODE_NAME);
            schemaElement.setAttribute("id", schema.getId());
            schemaElement.setAttribute("name", schema.getName());
            schemasElement.appendChild(schemaElement);
        }
        return schemasElement;
    }

    public static boolean is(Element elem) {
        return StringHelper.equalsIgnoreCase(elem.getNodeName(), LDAP_CUSTOM_SCHEMAS_NODE_NAME);
    }

    public static LdapSchemas parse(IContext context, Element el) {
        LdapSchemas schemas = new LdapSchemas();

        NodeList childList = el.getChildNodes();
        // Text and whitespace nodes between schema elements are passed over by the instanceof
        // check.
        for(int childIndex = 0; childIndex < childList.getLength(); childIndex++) {
            Node customSchemaNode = childList.item(childIndex);
            if (customSchemaNode instanceof Element) {

            }
        }

        return schemas;
    }

}
