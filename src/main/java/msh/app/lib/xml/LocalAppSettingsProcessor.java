/*
 * Saves and loads the list of servers the admin connects to, as one XML file. The file sits in the
 * given settings directory, under the file name the environment context provides. save rebuilds
 * the whole document from the collection and hands it to ServerSettingsWriter. load rebuilds the
 * collection, creating a ServerDescTest or a ServerDesc for each element depending on the test
 * flag.
 */
package msh.app.lib.xml;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import msh.app.lib.ServerDescTest;
import msh.app.lib.settings.ServerSettingsWriter;
import msh.lib.base.ServerDesc;
import msh.lib.base.ServerDescCollection;
import msh.lib.base.UserCredentials;
import msh.lib.base.helpers.FsUtils;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IEnvContext;
import msh.lib.base.iface.IServerDesc;
import msh.lib.base.iface.IServerDescCollection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The admin's own settings file: the list of servers it connects to (address, port, id, login,
 * hashed password, and whether it is a simulated test server).
 */
public class LocalAppSettingsProcessor {

    private static final String ROOT_NODE = "servers";
    private static final String SERVER_NODE = "server";
    private static final String ID_ATTR = "id";
    private static final String ADDRESS_ATTR = "address";
    private static final String PORT_ATTR = "port";
    private static final String LOGIN_ATTR = "login";
    private static final String PASSWORD_ATTR = "password";
    private static final String TEST_ATTR = "test";

    private final File file;

    public LocalAppSettingsProcessor(IContext context, String appSettingsDirPath) {
        // The path is fixed at construction, so later changes to the directory or file name are
        // not picked up.
        this.file = new File(FsUtils.combinePath(appSettingsDirPath, context.get(IEnvContext.class).getAppSettingsFileName()));
    }

    public void save(IServerDescCollection servers) throws ParserConfigurationException, TransformerException {
        // A new document on every save, so servers left out of the collection disappear from the
        // file.
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElement(ROOT_NODE);
        for (IServerDesc server : servers) {
            Element el = doc.createElement(SERVER_NODE);
            el.setAttribute(ID_ATTR, server.getId());
            el.setAttribute(ADDRESS_ATTR, server.getAddress());
            // The port is written in decimal; load parses it back with Integer.parseInt.
            el.setAttribute(PORT_ATTR, Integer.toString(server.getPort()));
            // No credentials means an anonymous connection: both attributes are left out.
            if (server.getUserCredentials() != null) {
                el.setAttribute(LOGIN_ATTR, server.getUserCredentials().getLogin());
                el.setAttribute(PASSWORD_ATTR, server.getUserCredentials().getPassword());
            }
            // The flag depends on the runtime class, so a ServerDescTest is saved as "true" and
            // any other server as "false".
            el.setAttribute(TEST_ATTR, Boolean.toString(server instanceof ServerDescTest));
            root.appendChild(el);
        }
        doc.appendChild(root);
        ServerSettingsWriter.write(doc, file);
    }

    /**
     * @return the saved servers, or an empty list when nothing was saved yet
     */
    public IServerDescCollection load() throws Exception {
        ServerDescCollection result = new ServerDescCollection();
        // A missing file is a normal first run and yields an empty collection rather than an
        // error.
        if (!file.exists()) {
            return result;
        }
        // getElementsByTagName searches at any depth below the root, not only among its direct
        // children.
        NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
                .getDocumentElement().getElementsByTagName(SERVER_NODE);
        for (int i = 0; i < list.getLength(); i++) {
            Element el = (Element) list.item(i);
            String address = el.getAttribute(ADDRESS_ATTR);
            // A missing or non-numeric port makes parseInt throw NumberFormatException, which ends
            // the whole load; no servers are returned.
            int port = Integer.parseInt(el.getAttribute(PORT_ATTR));
            // Credentials exist only when a login attribute is present. A login without a password
            // attribute gets an empty password, since getAttribute returns "" for a missing
            // attribute.
            UserCredentials credentials = el.hasAttribute(LOGIN_ATTR)
                    ? new UserCredentials(el.getAttribute(LOGIN_ATTR), el.getAttribute(PASSWORD_ATTR))
                    : null;
            // Boolean.parseBoolean accepts only "true", in any case. A missing or other value
            // loads as an ordinary ServerDesc.
            ServerDesc server = Boolean.parseBoolean(el.getAttribute(TEST_ATTR))
                    ? new ServerDescTest(address, port, credentials)
                    : new ServerDesc(address, port, credentials);
            // The id is set after construction because the constructors shown take only address,
            // port and credentials.
            server.setId(el.getAttribute(ID_ATTR));
            result.add(server);
        }
        return result;
    }
}
