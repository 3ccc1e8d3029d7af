/*
 * Converts access-control settings between an IAccessControl object and an access-control DOM
 * element. createElement writes the enabled flag as a true/false attribute and appends one user
 * child per user, each carrying login and password attributes. parse reads that same shape back
 * into a new AccessControl with a fresh AccessControlUsers list. is() lets a caller check an
 * element's name before handing it to parse.
 */
package msh.app.lib.xml.nodes;

import msh.app.lib.ac.AccessControl;
import msh.app.lib.ac.AccessControlUser;
import msh.app.lib.ac.AccessControlUsers;
import msh.app.lib.xml.AbstractNode;
import msh.lib.base.UserCredentials;
import msh.lib.base.ac.iface.IAccessControl;
import msh.lib.base.ac.iface.IAccessControlUser;
import msh.lib.base.ac.iface.IAccessControlUsers;
import msh.lib.base.helpers.StringHelper;
import msh.lib.base.iface.IUserCredentials;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AccessControlXmlNode extends AbstractNode {

    private final static String TRUE_VALUE = "true";
    private final static String FALSE_VALUE = "false";

    private final static String ATTR_TYPE = "type";
    private final static String ATTR_ID = "id";

    private final static String ATTR_USER_LOGIN = "login";
    private final static String ATTR_USER_PASSWORD = "password";

    private final static String UNIT_NODE_NAME = "element";
    private final static String RULE_NODE_NAME = "rule";
    private final static String USER_NODE_NAME = "user";
    private final static String ATTR_ENABLED = "enabled";

    /**
     * Element name shared by createElement, is and parse; is() compares against it through
     * StringHelper.equalsIgnoreCase.
     */
    private static String NODE_NAME = "access-control";

    public AccessControlXmlNode(Element node) {
        super(node);
    }

    public static Element createElement(Document doc, IAccessControl ac) {
        // -> access control
        Element el = doc.createElement(NODE_NAME);
        el.setAttribute(ATTR_ENABLED, ac.isEnabled() ? TRUE_VALUE : FALSE_VALUE);

        // -> -> users
        IAccessControlUsers users = ac.getUsers();
        // With no users collection the element is written with only its enabled attribute. Every
        // user that is present must have credentials, since getCredentials() is dereferenced
        // without a check.
        if (users != null) {
            for (IAccessControlUser user : users) {
                // create user node
                Element elUser = doc.createElement(USER_NODE_NAME);

                IUserCredentials credentials = user.getCredentials();
                elUser.setAttribute(ATTR_USER_LOGIN, credentials.getLogin());
                elUser.setAttribute(ATTR_USER_PASSWORD, credentials.getPassword());

                // append user node
                el.appendChild(elUser);
            }
        }

        return el;
    }

    public static boolean is(Element elem) {
        return StringHelper.equalsIgnoreCase(elem.getNodeName(), NODE_NAME);
    }

    public static IAccessControl parse(Element element) {

        AccessControl ac = new AccessControl();

        // -> load basic parameters
        String enabled = element.getAttribute( ATTR_ENABLED );
        // Only an enabled value matching "true" through StringHelper.equalsIgnoreCase turns
        // control on; a missing attribute or any other text leaves it disabled.
        ac.setEnabled( StringHelper.equalsIgnoreCase(enabled, TRUE_VALUE));

        // -> -> users
        AccessControlUsers users = new AccessControlUsers();
        NodeList list = element.getChildNodes();
        // Walks only direct children. Text, comment and whitespace nodes fail the Element test and
        // elements with other names are skipped, so a document without user children still yields
        // a users list, just an empty one.
        for (int index = 0; index < list.getLength(); index++) {
            Node userNode = list.item(index);
            if (userNode instanceof Element) {
                Element userElem = (Element)userNode;

                if (StringHelper.equalsIgnoreCase(userElem.getNodeName(), USER_NODE_NAME ) ) {
                    // -> user
                    String login = userElem.getAttribute( ATTR_USER_LOGIN );
                    String password = userElem.getAttribute( ATTR_USER_PASSWORD );

                    AccessControlUser user = new AccessControlUser();
                    user.setCredentials(new UserCredentials(login, password));

                    users.add(user);
                } // end if: user
            } // end if: is element
        } // end for: parsing list
        // The users list is set even when nothing was added, so the parsed object is always given
        // a list.
        ac.setUsers( users );

        return ac;
    }

}
