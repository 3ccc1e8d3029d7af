/*
 * Reads and writes the root element of the settings XML. createElement stamps the application
 * version and appends one child per settings part in a fixed order. The template and attachment
 * children also write files into their directories, and the directory configuration goes through
 * JAXB. parse walks the children, dispatches each one by its is() check, and sets the matching
 * part on a new PostfixMilterSettings.
 */
package msh.app.lib.settings.xml;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;

import java.io.IOException;
import java.nio.file.Path;
import java.text.ParseException;

import javax.xml.xpath.XPathExpressionException;

import msh.app.lib.ServerConfig;
import msh.app.lib.helpers.BufferedReadFileToString;
import msh.app.lib.policyrules.IPolicyRulesGroup;
import msh.app.lib.settings.IPostfixMilterSettings;
import msh.app.lib.settings.PostfixMilterSettings;
import msh.app.lib.settings.autoresponderrules.AutoresponderRulesXmlNode;
import msh.app.lib.settings.directoryservice.DirectoryConfigXml;
import msh.app.lib.settings.disclaimerrules.DisclaimerRulesXmlNode;
import msh.app.lib.settings.policyrules.PolicyRulesXmlNode;
import msh.app.lib.settings.signaturerules.SignatureRulesXmlNode;
import msh.app.lib.settings.signaturerules.SignatureSettingsXmlNode;
import msh.app.lib.templates.TemplateCollection;
import msh.app.lib.xml.AbstractNode;
import msh.app.lib.xml.nodes.AccessControlXmlNode;
import msh.app.lib.xml.nodes.RulesProcessingXmlNode;
import msh.app.lib.xml.nodes.ServerConfigXmlNode;
import msh.lib.base.VersionInfo;
import msh.lib.base.ac.iface.IAccessControl;
import msh.lib.base.helpers.StringHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RootNode extends AbstractNode {

    private static final String NAME = "msh-postfix-milter";
    private static final String VERSION_ATTR = "version";

    public RootNode(Element el) {
        super(el);
    }

    //------------------------------------------------------------------------

    public static Element createElement(Document document, String applicationVersion, IPostfixMilterSettings settings, String templatesDirPath, String attachmentsDirPath, Path usersDirPath) throws Exception {
        // Every part is written, whatever it holds; which parts are meaningful depends on what the
        // caller put into settings.
        Element root = document.createElement(NAME);
        root.setAttribute(VERSION_ATTR, applicationVersion);

        // Server configuration
        root.appendChild(ServerConfigXmlNode.createElement(document, settings.getServerConfig()));
        root.appendChild(RulesProcessingXmlNode.createElement(document, settings.getRulesProcessingConfig()));
        root.appendChild(AccessControlXmlNode.createElement(document, settings.getAccessControl()));

        // Rules
        root.appendChild(PolicyRulesXmlNode.createElement(document, settings.getPolicyRules()));
        root.appendChild(SignatureRulesXmlNode.createElement(document, settings.getSignatureRules()));
        root.appendChild(DisclaimerRulesXmlNode.createElement(document, settings.getDisclaimerRules()));
        root.appendChild(AutoresponderRulesXmlNode.createElement(document, settings.getAutoresponderRules()));

        // Both calls write files as a side effect, and the attachments call first empties
        // attachmentsDirPath.
        root.appendChild(TemplatesXmlNode.createElement(templatesDirPath, document, settings.getTemplateDescCollection()));
        root.appendChild(AttachmentsXmlNode.createElement(attachmentsDirPath, document, settings.getAttachmentDescCollection()));

        root.appendChild(SignatureSettingsXmlNode.createElement(document, settings.getSignatureSettings()));
        // The directory configuration is turned into a JAXB DTO that also receives usersDirPath,
        // then marshalled through toElement.
        root.appendChild(toElement(document, DirectoryConfigXml.fromDirectoryConfig(settings.getDirectoryConfig(), usersDirPath)));

        return root;
    }

    public static boolean is(Element elem) {
        return StringHelper.equalsIgnoreCase(elem.getNodeName(), NAME);
    }

    /**
     * Children that no branch recognizes are ignored, and parts missing from the XML keep the
     * defaults of a new PostfixMilterSettings. If an element appears twice, the later one
     * overwrites the earlier one.
     */
    public static IPostfixMilterSettings parse(
            BufferedReadFileToString bufferedReader,
            String templatesDirPath,
            String attachmentsDirPath,
            Element el,
            Document document,
            Path usersDirPath
    ) throws ParseException, IOException, XPathExpressionException {

        PostfixMilterSettings settings = new PostfixMilterSettings();

        // A missing version attribute yields an empty string, which is passed to VersionInfo as
        // is.
        String version = el.getAttribute(VERSION_ATTR);
        settings.setVersion(new VersionInfo(version));

        NodeList children = el.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child instanceof Element ch) {
                if (PolicyRulesXmlNode.is(ch)) {
                    IPolicyRulesGroup policyRules = PolicyRulesXmlNode.parse(ch);
                    settings.setPolicyRules(policyRules);
                } else if (SignatureRulesXmlNode.is(ch)) {
                    settings.setSignatureRules(SignatureRulesXmlNode.parse(ch));
                } else if (DisclaimerRulesXmlNode.is(ch)) {
                    settings.setDisclaimerRules(DisclaimerRulesXmlNode.parse(ch));
                } else if (AutoresponderRulesXmlNode.is(ch)) {
                    settings.setAutoresponderRules(AutoresponderRulesXmlNode.parse(ch));
                } else if (TemplatesXmlNode.is(ch)) {
                    TemplateCollection templates = TemplatesXmlNode.parse(bufferedReader, templatesDirPath, ch);
                    settings.setTemplatesDescCollection(templates);
                } else if (AttachmentsXmlNode.is(ch)) {
                    settings.setAttachmentsDescCollection(AttachmentsXmlNode.parse(attachmentsDirPath, ch));
                } else if (ServerConfigXmlNode.is(ch)) {
                    ServerConfig serverConfig = ServerConfigXmlNode.parse(ch);
                    settings.setServerConfig(serverConfig);
                } else if (RulesProcessingXmlNode.is(ch)) {
                    settings.setRulesProcessingConfig(RulesProcessingXmlNode.parse(ch));
                } else if (AccessControlXmlNode.is(ch)) {
                    IAccessControl ac = AccessControlXmlNode.parse(ch);
                    settings.setAccessControl(ac);
                } else if (SignatureSettingsXmlNode.is(ch)) {
                    // Unlike the other branches, this one passes the whole document rather than
                    // the matched child element.
                    settings.setSignatureSettings(SignatureSettingsXmlNode.parse(document));
                } else if (DirectoryConfigXml.is(ch)) {
                    DirectoryConfigXml directoryConfigXml = DirectoryConfigXml.parse(ch);
                    // usersDirPath is needed to turn the DTO back into the domain configuration.
                    settings.setDirectoryConfig(directoryConfigXml.toDomain(usersDirPath));
                }
            }
        }

        return settings;
    }

    /**
     * Builds a JAXBContext for the DTO's class on each call. With JAXB_FRAGMENT set, the
     * marshaller emits no document-level events while writing into targetDoc. The method then
     * returns targetDoc's document element. JAXB failures are rethrown unchecked.
     */
    private static Element toElement(Document targetDoc, Object dto) {
        try {
            JAXBContext ctx = JAXBContext.newInstance(dto.getClass());
            Marshaller marshaller = ctx.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
            marshaller.marshal(dto, targetDoc);
            return targetDoc.getDocumentElement();
        } catch (JAXBException ex) {
            throw new RuntimeException("Cannot convert to XML element!", ex);
        }
    }
}
