/*
 * Serializes LDAP connection settings to an ldap-conf element and parses them back into a new
 * LdapSettings. createElement writes a type attribute and one child per connection setting, each
 * holding its text in a value attribute. It then adds a schema subtree built by createSchema and
 * an advanced child with cache, cleanup and error settings. parse reads the type first, because
 * parseSchema receives it, then dispatches every direct child element by name. parseSchema hands
 * its attributes-list and queries-list children to parseAttributes and parseQueries, which both
 * produce name/value LdapAttribute lists. Unknown child elements are ignored at every level.
 */
package msh.app.lib.xml.nodes;

import java.util.Optional;
import java.util.Set;

import msh.app.lib.ldap.LdapAttribute;
import msh.app.lib.ldap.LdapProtocolType;
import msh.app.lib.ldap.LdapSettings;
import msh.app.lib.ldap.LdapType;
import msh.app.lib.ldap.iface.ILdapAttribute;
import msh.app.lib.ldap.iface.ILdapAttributes;
import msh.app.lib.ldap.iface.ILdapSettings;
import msh.app.lib.ldap.scheme.LdapSchema;
import msh.app.lib.xml.AbstractNode;
import msh.lib.base.helpers.StringHelper;
import msh.lib.base.iface.IContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LdapXmlNode extends AbstractNode {

    private static final String ID_ATTR = "id";

    private static final String VALUE_ATTR = "value";

    private static final String NAME_ATTR = "name";

    private static final String FALSE_VALUE = "false";
    private static final String TRUE_VALUE = "true";

    private static final String NODE_NAME = "ldap-conf";

    private static final String NODE_TYPE_ATTR = "type";

    private static final String SCHEMA_NODE = "schema";

    private static final String SCHEMA_ATTRIBUTES_LIST_NODE = "attributes-list";

    private static final String SCHEMA_ATTRIBUTE_NODE = "attribute";

    private static final String SCHEMA_QUERIES_LIST_NODE = "queries-list";

    private static final String SCHEMA_QUERY_NODE = "query";

    private static final String ADVANCED_NODE = "advanced";

    private static final String ADVANCED_VALUE_ON_ERROR_ATTR = "value-on-error";

    private static final String ADVANCED_CLEANUP_TTL_ATTR = "cleanup-ttl";

    private static final String ADVANCED_CACHE_TTL_ATTR = "cache-ttl";

    /**
     * Nazwa serwera LDAP
     */
    private static final String SERVERNAME_NODE = "server-name";
    /**
     * Typ szyfrowania LDAP
     */
    private static final String ENCRYPTION_NODE = "encryption";
    /**
     * Port serwera LDAP
     */
    private static final String PORT_NODE = "port";
    /**
     * Podawany base-dn serwera LDAP
     */
    private static final String BASEDN_NODE = "base-dn";
    /**
     * Podawane admin-dn serwera LDAP
     */
    private static final String ADMINDN_NODE = "admin-dn";
    /**
     * Hasło do serwera LDAP
     */
    private static final String PASSWORD_NODE = "password";
    /**
     * Czy dostęp anonimowy
     */
    private static final String ANONYMOUS_NODE = "anonymous";

    public LdapXmlNode(Element node) {
        super(node);
    }

    public static Element createElement(IContext context, Document doc, ILdapSettings ldap) {
        // -> -> basic
        Element ldapConf = doc.createElement(NODE_NAME);
        // Each simple setting below becomes its own child element with its value in a value
        // attribute, the layout parse expects. The order of these children does not matter to
        // parse, which matches them by name.
        ldapConf.setAttribute(NODE_TYPE_ATTR, ldap.getType().toString());

        // -> -> server name
        Element serverName = doc.createElement(SERVERNAME_NODE);
        serverName.setAttribute(VALUE_ATTR, ldap.getServerName());
        ldapConf.appendChild(serverName);

        // -> -> security
        Element encryption = doc.createElement(ENCRYPTION_NODE);
        // The encryption child is written from getEncryptionType() and read back in parse through
        // LdapProtocolType.fromString into setProtocolType.
        encryption.setAttribute(VALUE_ATTR, ldap.getEncryptionType().toString());
        ldapConf.appendChild(encryption);

        // -> -> port
        Element port = doc.createElement(PORT_NODE);
        // Port is written as a plain decimal string, e.g. 389 becomes "389", so Integer.parseInt
        // in parse can read it back.
        port.setAttribute(VALUE_ATTR, Integer.toString(ldap.getPort()));
        ldapConf.appendChild(port);

        //  -> -> basedn
        Element baseDN = doc.createElement(BASEDN_NODE);
        baseDN.setAttribute(VALUE_ATTR, ldap.getBaseDN());
        ldapConf.appendChild(baseDN);

        // -> -> admindn
        Element adminDN = doc.createElement(ADMINDN_NODE);
        adminDN.setAttribute(VALUE_ATTR, ldap.getAdminDN());
        ldapConf.appendChild(adminDN);

        // -> -> password
        Element pass = doc.createElement(PASSWORD_NODE);
        pass.setAttribute(VALUE_ATTR, ldap.getPassword());
        ldapConf.appendChild(pass);

        // -> -> anonymous
        Element anonymousConnection = doc.createElement(ANONYMOUS_NODE);
        // Anonymous access is a true/false string; parse treats only a case-insensitive "true" as
        // anonymous.
        anonymousConnection.setAttribute(VALUE_ATTR, ldap.isAnonymousConnection() ? TRUE_VALUE : FALSE_VALUE);
        ldapConf.appendChild(anonymousConnection);

        // -> -> schema
        Element schema = createSchema(doc, ldap.getSchema());
        // createSchema returns an element on every path, even for a null schema, so the output
        // always contains a schema child.
        ldapConf.appendChild(schema);

        // -> -> -> advanced
        Element advanced = doc.createElement(ADVANCED_NODE);
        // TTLs are written as decimal integers and read back with Long.parseLong; a cache TTL of
        // 3600, for example, is stored as cache-ttl="3600".
        advanced.setAttribute(ADVANCED_CACHE_TTL_ATTR, String.format("%d", ldap.getCacheTTL()));
        advanced.setAttribute(ADVANCED_CLEANUP_TTL_ATTR, String.format("%d", ldap.getCleanupTTL()));
        advanced.setAttribute(ADVANCED_VALUE_ON_ERROR_ATTR, ldap.getValueOnError());
        ldapConf.appendChild(advanced);

        return ldapConf;
    }

    public static boolean is(Element elem) {
        return StringHelper.equalsIgnoreCase(elem.getNodeName(), NODE_NAME);
    }

    public static ILdapSettings parse(IContext context, Element el) {
        LdapSettings ldap = new LdapSettings();

        // -> process ldap conf
        LdapType type = LdapType.fromString(el.getAttribute(NODE_TYPE_ATTR), LdapType.NONE);
        // The type is read before the children because the schema branch passes it to parseSchema.
        // LdapType.NONE is handed to fromString as the fallback value.
        ldap.setType(type);

        // -> process ldap leafs
        NodeList list = el.getChildNodes();
        // A repeated child overwrites the value set by an earlier one, and children with unknown
        // names are skipped. Most names are compared through StringHelper.equalsIgnoreCase, while
        // schema and advanced use String.equalsIgnoreCase.
        for (int index = 0; index < list.getLength(); index++) {
            Node childNode = list.item(index);

            if (childNode instanceof Element) {
                Element elem = (Element) childNode;

                // -> -> admin-dn
                if (StringHelper.equalsIgnoreCase(elem.getNodeName(), ADMINDN_NODE)) {
                    String attr = elem.getAttribute(VALUE_ATTR);
                    ldap.setAdminDN(attr);
                }
                // -> -> base-dn
                else if (StringHelper.equalsIgnoreCase(elem.getNodeName(), BASEDN_NODE)) {
                    String attr = elem.getAttribute(VALUE_ATTR);
                    ldap.setBaseDN(attr);
                }
                // -> -> encryption
                else if (StringHelper.equalsIgnoreCase(elem.getNodeName(), ENCRYPTION_NODE)) {
                    String attr = elem.getAttribute(VALUE_ATTR);
                    ldap.setProtocolType(LdapProtocolType.fromString(attr));
                }
                // -> -> password
                else if (StringHelper.equalsIgnoreCase(elem.getNodeName(), PASSWORD_NODE)) {
                    String attr = elem.getAttribute(VALUE_ATTR);
                    ldap.setPassword(attr);
                }
                // -> -> anonymous
                else if (StringHelper.equalsIgnoreCase(elem.getNodeName(), ANONYMOUS_NODE)) {
                    boolean anonymousConnection = elem.getAttribute(VALUE_ATTR).equalsIgnoreCase(TRUE_VALUE);
                    ldap.setAnonymousConnection(anonymousConnection);
                }
                // -> -> port
                else if (StringHelper.equalsIgnoreCase(elem.getNodeName(), PORT_NODE)) {
                    String attr = elem.getAttribute(VALUE_ATTR);
                    // A missing or non-numeric port makes Integer.parseInt throw
                    // NumberFormatException, which propagates out of parse.
                    ldap.setPort(Integer.parseInt(attr));
                }
                // -> -> servername
                else if (StringHelper.equalsIgnoreCase(elem.getNodeName(), SERVERNAME_NODE)) {
                    String attr = elem.getAttribute(VALUE_ATTR);
                    ldap.setServerName(attr);
                }
                // -> -> -> schema
                else if (elem.getNodeName().equalsIgnoreCase(SCHEMA_NODE)) {
                    // A later schema child replaces any schema set before; its content is parsed
                    // by parseSchema.
                    LdapSchema schema = parseSchema(elem, type);
                    ldap.setSchema(schema);
                }
                // -> -> advanced
                else if (elem.getNodeName().equalsIgnoreCase(ADVANCED_NODE)) {

                    String cacheTTL = elem.getAttribute(ADVANCED_CACHE_TTL_ATTR);
                    // Blank TTLs are skipped, so LdapSettings keeps whatever value it already
                    // holds. trim() is used only for this test: "3600" sets 3600, but " 3600"
                    // still reaches Long.parseLong with its space and throws
                    // NumberFormatException.
                    if (cacheTTL != null && !cacheTTL.trim().isEmpty()) {
                        ldap.setCacheTTL(Long.parseLong(cacheTTL));
                    }

                    String cleanupTTL = elem.getAttribute(ADVANCED_CLEANUP_TTL_ATTR);
                    if (cleanupTTL != null && !cleanupTTL.trim().isEmpty()) {
                        ldap.setCleanupTTL(Long.parseLong(cleanupTTL));
                    }

                    String valueOnError = elem.getAttribute(ADVANCED_VALUE_ON_ERROR_ATTR);
                    // Unlike the TTLs, valueOnError is copied without a blank check, as long as
                    // getAttribute returns non-null.
                    if (valueOnError != null) {
                        ldap.setValueOnError(valueOnError);
                    }
                }
            } // end if: process leaf
        } // end for: process ldap cfg xml tree

        return ldap;
    }

    private static LdapSchema parseSchema(Element e, LdapType type) {
        String id = e.getAttribute(ID_ATTR);
        String name = e.getAttribute(NAME_ATTR);
        // The constructor takes name first and id second, the reverse of the order in which they
        // are read.
        LdapSchema schema = new LdapSchema(name, id);

        // Child names are matched case-sensitively with equals here, unlike the top-level names.
        // Each attributes-list or queries-list occurrence calls its setter again.
        for(int index = 0; index < e.getChildNodes().getLength(); index++) {
            Node node = e.getChildNodes().item(index);
            if (node instanceof Element) {
                if (node.getNodeName().equals(SCHEMA_ATTRIBUTES_LIST_NODE)) {
                    ILdapAttributes attrs = parseAttributes((Element)node);
                    schema.setEntryAttributes(attrs);
                } else if (node.getNodeName().equals(SCHEMA_QUERIES_LIST_NODE)) {
                    ILdapAttributes queries = parseQueries((Element)node);
                    schema.setQueries(queries);
                }
            }
        }

        return schema;
    }

    private static ILdapAttributes parseAttributes(Element input) {
        // Starts from LdapAttribute.empty() and adds one LdapAttribute per attribute child, built
        // from its name and value attributes. With no matching children the empty result is
        // returned.
        ILdapAttributes result = LdapAttribute.empty();

        for(int index = 0; index < input.getChildNodes().getLength(); index++) {
            Node node = input.getChildNodes().item(index);
            if (node instanceof Element)
                if (node.getNodeName().equals(SCHEMA_ATTRIBUTE_NODE)) {
                    String name = ((Element)node).getAttribute(NAME_ATTR);
                    String value = ((Element)node).getAttribute(VALUE_ATTR);
                    result.add(new LdapAttribute(name, value));
                }
        }

        return result;
    }

    private static ILdapAttributes parseQueries(Element input) {
        // Same walk as parseAttributes but for query children, so queries are also stored as
        // name/value LdapAttribute entries.
        ILdapAttributes result = LdapAttribute.empty();

        for(int index = 0; index < input.getChildNodes().getLength(); index++) {
            Node node = input.getChildNodes().item(index);
            if (node instanceof Element)
                if (node.getNodeName().equals(SCHEMA_QUERY_NODE)) {
                    String name = ((Element)node).getAttribute(NAME_ATTR);
                    String value = ((Element)node).getAttribute(VALUE_ATTR);
                    result.add(new LdapAttribute(name, value));
                }
        }

        return result;
    }

    private static Element createSchema(Document doc, LdapSchema schema) {
        // -> -> -> schema
        Element element = doc.createElement(SCHEMA_NODE);

        // A null schema yields a bare schema element with no id, no name and no lists.
        if (schema == null)
            return element;

        element.setAttribute(ID_ATTR, schema.getId());
        element.setAttribute(NAME_ATTR, schema.getName());

        // attributes
        Element attributes = doc.createElement(SCHEMA_ATTRIBUTES_LIST_NODE);
        // process
        ILdapAttributes schemaAttributes = schema.getAttributes();
        // Attributes are read from getAttributes() here, while parseSchema stores them with
        // setEntryAttributes. Each id is looked up in turn, and an id whose lookup comes back
        // empty is skipped. Only getFirstValue() is written, so an attribute with several values
        // comes back with one.
        Set<String> schemaAttributesIds = schemaAttributes.getIds();
        schemaAttributesIds.forEach(id -> {
            Optional<ILdapAttribute> attribute = schemaAttributes.get(id);
            if (attribute.isPresent()) {
                // create
                Element attributeElement = doc.createElement(SCHEMA_ATTRIBUTE_NODE);
                attributeElement.setAttribute(NAME_ATTR, attribute.get().getName());
                attributeElement.setAttribute(VALUE_ATTR, attribute.get().getFirstValue());
                // append
                attributes.appendChild(attributeElement);
            }
        });
        element.appendChild(attributes);

        // queries
        Element queries = doc.createElement(SCHEMA_QUERIES_LIST_NODE);

        // process
        ILdapAttributes schemaQueries = schema.getQueries();
        // Queries follow the same id-lookup pattern and are written as query children, each
        // holding only the first value.
        Set<String> schemaQueriesIds = schemaQueries.getIds();
        schemaQueriesIds.forEach(id -> {
            Optional<ILdapAttribute> schemaQuery = schemaQueries.get(id);
            if (schemaQuery.isPresent()) {
                Element queryElement = doc.createElement(SCHEMA_QUERY_NODE);
                queryElement.setAttribute(NAME_ATTR, schemaQuery.get().getName());
                queryElement.setAttribute(VALUE_ATTR, schemaQuery.get().getFirstValue());
                // append
                queries.appendChild(queryElement);
            }
        });

        // append
        element.appendChild(queries);
        return element;
    }

}
