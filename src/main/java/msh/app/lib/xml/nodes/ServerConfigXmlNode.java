/*
 * Writes and reads a config element whose only handled child is the diagnostic-logs section.
 * createElement delegates that section to DiagnosticLogsXmlNode. parse scans the direct children
 * for it and does not set it on the builder when it is absent.
 */
package msh.app.lib.xml.nodes;

import msh.app.lib.ServerConfig;
import msh.app.lib.xml.AbstractNode;
import msh.lib.base.helpers.StringHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ServerConfigXmlNode extends AbstractNode {

    private static final String PORT_ATTR = "port";
    private static final String CONFIG_NODE = "config";

    public ServerConfigXmlNode(Element node) {
        super(node);
    }

    public static Element createElement(Document doc, ServerConfig config) {
        Element configNode = doc.createElement(CONFIG_NODE);
        configNode.appendChild(DiagnosticLogsXmlNode.createElement(doc, config.getDiagnosticLogsConfig()));
        return configNode;
    }

    public static boolean is(Element elem) {
        return StringHelper.equalsIgnoreCase(elem.getNodeName(), CONFIG_NODE);
    }

    public static ServerConfig parse(Element el) {
        ServerConfig.ServerConfigBuilder configBuilder = ServerConfig.builder();
        NodeList children = el.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            // Non-element children, such as whitespace text, are skipped.
            if (child instanceof Element) {
                Element ch = (Element) child;
                // If several diagnostic-logs children appear, each one is parsed and passed to the
                // builder in document order.
                if (DiagnosticLogsXmlNode.is(ch)) {
                    configBuilder.diagnosticLogsConfig(DiagnosticLogsXmlNode.parse(ch));
                }
            }
        }
        return configBuilder.build();
    }
}
