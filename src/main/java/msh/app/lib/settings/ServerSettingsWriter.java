package msh.app.lib.settings;

import java.io.File;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import msh.app.lib.settings.xml.RootNode;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes settings to a settings.xml file; templates, attachments and directory users go to the
 * given folders.
 */
public class ServerSettingsWriter {

    private final File file;

    public ServerSettingsWriter(File file) {
        this.file = file;
    }

    public void proceed(IPostfixMilterSettings settings, String applicationVersion, String templatesDirPath,
                        String attachmentsDirPath, Path usersDirPath) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = RootNode.createElement(doc, applicationVersion, settings, templatesDirPath, attachmentsDirPath, usersDirPath);
        // Appended only now: the directory config is marshalled into the still empty document.
        doc.appendChild(root);
        write(doc, file);
    }

    /**
     * Writes the document as indented UTF-8, creating the parent folders.
     */
    public static void write(Document doc, File target) throws TransformerException {
        target.getAbsoluteFile().getParentFile().mkdirs();
        var transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.transform(new DOMSource(doc), new StreamResult(target));
    }
}
