/*
 * Converts stored attachments to and from XML. createElement writes each attachment's id, name,
 * file name and content type as an attachment element under an attachments element, and writes its
 * bytes to a file named after its id in the attachments directory. parse rebuilds the collection
 * from those elements and files. Both directions check that the id's file lies strictly inside the
 * directory before touching it. createElement first empties the directory, so that directory must
 * hold nothing but attachment files.
 */
package msh.app.lib.settings.xml;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.nio.file.Paths;

import msh.app.lib.attachments.StoredAttachment;
import msh.app.lib.attachments.StoredAttachmentCollection;
import msh.app.lib.xml.AbstractNode;
import msh.lib.base.helpers.FsUtils;
import msh.lib.base.helpers.StringHelper;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AttachmentsXmlNode extends AbstractNode {

    private final static Logger log = LoggerFactory.getLogger(AttachmentsXmlNode.class);

    private static final String ATTACHMENTS_NODE = "attachments";
    private static final String ATTACHMENT_NODE = "attachment";
    private static final String ID_ATTR = "id";
    private static final String NAME_ATTR = "name";
    private static final String FILE_ATTR = "file";
    private static final String CONTENT_TYPE_ATTR = "content-type";

    //------------------------------------------------------------------------

    public AttachmentsXmlNode(Element node) {
        super(node);
    }

    //------------------------------------------------------------------------

    public static Element createElement(String attachmentsDirPath, Document doc, StoredAttachmentCollection attachments) {

        File dir = new File(attachmentsDirPath);
        // Wiping and recreating the directory removes files of attachments no longer in the
        // collection; anything else stored there is lost too. The mkdirs result is not checked.
        FsUtils.deleteRecursive(dir);
        dir.mkdirs();

        Element result = doc.createElement(ATTACHMENTS_NODE);
        // The forEach lambda cannot throw a checked IOException, so failures are rethrown as
        // UncheckedIOException. The first failure stops the remaining attachments and propagates
        // out of createElement.
        attachments.stream().forEach(attachment -> {
            try {
                // Xml
                var attachmentElement = doc.createElement(ATTACHMENT_NODE);
                attachmentElement.setAttribute(ID_ATTR, attachment.id());
                attachmentElement.setAttribute(NAME_ATTR, attachment.name());
                attachmentElement.setAttribute(FILE_ATTR, attachment.fileName());
                attachmentElement.setAttribute(CONTENT_TYPE_ATTR, attachment.contentType());
                result.appendChild(attachmentElement);

                // File
                var contentFilePath = FsUtils.combinePath(attachmentsDirPath, attachment.id());
                var contentFile = new File(contentFilePath);
                // A path that normalizes outside the directory, or to the directory itself, is
                // refused before any bytes are written.
                if (!isInsideDir(attachmentsDirPath, contentFile)) {
                    throw new IOException("Invalid attachment id: " + attachment.id());
                }
                FileUtils.writeByteArrayToFile(contentFile, attachment.content());
            } catch (IOException e) {
                log.error("Failed to create attachment file", e);
                throw new UncheckedIOException(e);
            }
        });

        return result;
    }

    public static boolean is(Element elem) {
        return StringHelper.equalsIgnoreCase(elem.getNodeName(), ATTACHMENTS_NODE);
    }

    public static StoredAttachmentCollection parse(String attachmentsDirPath, Element el) {
        StoredAttachmentCollection attachments = new StoredAttachmentCollection();
        NodeList children = el.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            // Non-element children such as whitespace text or comments are skipped. Element names
            // are compared case-insensitively.
            if (child instanceof Element ch) {
                if (StringHelper.equalsIgnoreCase(ch.getNodeName(), ATTACHMENT_NODE)) {

                    // DOM getAttribute returns an empty string for a missing attribute, so absent
                    // metadata becomes "" rather than null.
                    var id = ch.getAttribute(ID_ATTR);
                    var name = ch.getAttribute(NAME_ATTR);
                    var fileName = ch.getAttribute(FILE_ATTR);
                    var contentType = ch.getAttribute(CONTENT_TYPE_ATTR);

                    // A rejected id, a missing file or a read error leaves the content empty. The
                    // attachment is still added with its metadata, so one bad file does not drop
                    // the others.
                    var content = new byte[0];
                    var contentFile = new File(FsUtils.combinePath(attachmentsDirPath, id));
                    if (!isInsideDir(attachmentsDirPath, contentFile)) {
                        log.error("Invalid attachment id: {}", id);
                    } else if (contentFile.exists()) {
                        try {
                            content = FileUtils.readFileToByteArray(contentFile);
                        } catch (IOException e) {
                            log.error("Failed to read attachment file", e);
                        }
                    }
                    attachments.putAttachment(StoredAttachment.builder()
                            .id(id)
                            .name(name)
                            .fileName(fileName)
                            .contentType(contentType)
                            .content(content)
                            .build()
                    );
                }
            }
        }

        return attachments;
    }

    /**
     * Both sides are made absolute and normalized so that relative paths and ".." segments compare
     * correctly. With base /data/att, "../att2/f" becomes /data/att2/f, which fails startsWith
     * because whole name elements are compared. Equality is excluded so that the file cannot be
     * the directory itself.
     */
    private static boolean isInsideDir(String dirPath, File file) {
        Path base = Paths.get(dirPath).toAbsolutePath().normalize();
        Path target = file.toPath().toAbsolutePath().normalize();
        return !target.equals(base) && target.startsWith(base);
    }

}
