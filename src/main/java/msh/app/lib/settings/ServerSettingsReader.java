/*
 * Parses the settings XML with the JDK DOM parser, checks the root element and hands the whole
 * tree to RootNode.parse, which also reads the side folders. proceed must run before getResult;
 * until then the result is null.
 */
package msh.app.lib.settings;

import java.io.File;
import java.nio.file.Path;
import java.text.ParseException;

import javax.xml.parsers.DocumentBuilderFactory;

import msh.app.lib.helpers.BufferedReadFileToString;
import msh.app.lib.settings.xml.RootNode;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Reads a settings.xml file, with its templates, attachments and directory users folders.
 */
public class ServerSettingsReader {

    private final File file;
    private IPostfixMilterSettings result;

    public ServerSettingsReader(File file) {
        this.file = file;
    }

    public void proceed(BufferedReadFileToString reader, String templatesDirPath, String attachmentsDirPath,
                        Path usersDirPath) throws Exception {
        // External general and parameter entities and external DTD loading are turned off, so
        // parsing never fetches or inlines outside content referenced by the file.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Document doc = factory.newDocumentBuilder().parse(file);
        Element root = doc.getDocumentElement();
        // A file whose root element RootNode does not accept fails with a ParseException at offset
        // 0, since there is no position to report.
        if (!RootNode.is(root)) {
            throw new ParseException("Not a settings file: %s".formatted(file), 0);
        }
        result = RootNode.parse(reader, templatesDirPath, attachmentsDirPath, root, doc, usersDirPath);
    }

    public IPostfixMilterSettings getResult() {
        return result;
    }
}
