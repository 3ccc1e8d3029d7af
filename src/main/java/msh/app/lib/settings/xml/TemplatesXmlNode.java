/*
 * Converts a TemplateCollection to and from a "templates" XML element. Each template's HTML and
 * plain-text bodies are stored as separate UTF-8 files in a templates directory, named by their
 * body ids. createElement clears that directory, adds one child element per template carrying its
 * ids, name, type and embed mode, and writes both body files. parse walks the children of such an
 * element and reads each referenced file through the supplied reader when it exists. It rebuilds
 * the collection, substituting defaults where the type or embed attribute is blank. Callers use is
 * to test an element's name before handing it to parse.
 */
package msh.app.lib.settings.xml;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.ParseException;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import msh.app.lib.helpers.BufferedReadFileToString;
import msh.app.lib.templates.Template;
import msh.app.lib.templates.TemplateCollection;
import msh.app.lib.xml.AbstractNode;
import msh.lib.base.helpers.FsUtils;
import msh.lib.base.helpers.StringHelper;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@Slf4j
public class TemplatesXmlNode extends AbstractNode {
    private static final String TEMPLATES_NODE = "templates";
    private static final String TEMPLATE_NODE = "template";
    private static final String NAME_ATTR = "name";
    private static final String HTML_ATTR = "html";
    private static final String TEXT_ATTR = "text";
    private static final String ID_ATTR = "id";
    private static final String TYPE_ATTR = "type";
    private static final String EMBED_IMAGES = "embed-images";

    public TemplatesXmlNode(Element node) {
        super(node);
    }

    /**
     * Deletes the directory and everything under it before writing, so afterwards only body files
     * of the current collection remain; if a write fails partway, the earlier content is already
     * gone.
     */
    public static Element createElement(String templatesDirPath, Document doc, TemplateCollection templates) throws Exception {
        var dir = new File(templatesDirPath);
        FsUtils.deleteRecursive(dir);
        dir.mkdirs();

        var result = doc.createElement(TEMPLATES_NODE);
        // The lambda cannot throw the checked IOException, so it is wrapped in
        // UncheckedIOException, which ends the stream at the first failing template and propagates
        // out of createElement.
        templates.stream()
                .forEach(t -> {
                    try {
                        var templateElement = doc.createElement(TEMPLATE_NODE);
                        templateElement.setAttribute(ID_ATTR, t.id());
                        templateElement.setAttribute(HTML_ATTR, t.html().id());
                        templateElement.setAttribute(TEXT_ATTR, t.text().id());
                        templateElement.setAttribute(NAME_ATTR, t.name());
                        templateElement.setAttribute(TYPE_ATTR, t.type().name());
                        templateElement.setAttribute(EMBED_IMAGES, t.embedImagesType().name());
                        result.appendChild(templateElement);

                        // Body ids double as file names, so two templates sharing a body id would
                        // overwrite each other's file here.
                        String htmlFilePath = FsUtils.combinePath(templatesDirPath, t.html().id());
                        FileUtils.writeStringToFile(new File(htmlFilePath), t.html().content(), "UTF-8");
                        String plainFilePath = FsUtils.combinePath(templatesDirPath, t.text().id());
                        FileUtils.writeStringToFile(new File(plainFilePath), t.text().content(), "UTF-8");
                    } catch (IOException e) {
                        log.error("Failed to create template files", e);
                        throw new UncheckedIOException(e);
                    }
                });

        return result;
    }

    public static boolean is(Element elem) {
        return StringHelper.equalsIgnoreCase(elem.getNodeName(), TEMPLATES_NODE);
    }

    /**
     * The reader null check runs before any child is read. Text nodes and elements not named
     * "template" are skipped, and DOM getAttribute returns "" for a missing attribute. A body file
     * that does not exist leaves that content "" instead of failing.
     */
    public static TemplateCollection parse(BufferedReadFileToString bufferedReader, String templatesDirPath, Element el) throws ParseException, IOException {
        TemplateCollection templates = new TemplateCollection();
        if (bufferedReader == null) {
            throw new UnsupportedOperationException("[INTERNAL ERROR] Provide valid BufferedReadFileToString!");
        }

        var children = el.getChildNodes();
        for (int index = 0; index < children.getLength(); index++) {
            var child = children.item(index);
            if (child instanceof Element ch && StringHelper.equalsIgnoreCase(ch.getNodeName(), TEMPLATE_NODE)) {
                String htmlFilename = ch.getAttribute(HTML_ATTR);
                String plainFilename = ch.getAttribute(TEXT_ATTR);
                String name = ch.getAttribute(NAME_ATTR);
                String id = ch.getAttribute(ID_ATTR);
                String type = ch.getAttribute(TYPE_ATTR);
                String embedImages = ch.getAttribute(EMBED_IMAGES);
                String htmlTemplate, plainTemplate;
                htmlTemplate = plainTemplate = "";
                File htmlFile = new File(FsUtils.combinePath(templatesDirPath, htmlFilename));
                if (htmlFile.exists()) {
                    htmlTemplate = bufferedReader.proceed(htmlFile);
                }
                File plainFile = new File(FsUtils.combinePath(templatesDirPath, plainFilename));
                if (plainFile.exists()) {
                    plainTemplate = bufferedReader.proceed(plainFile);
                }

                // An empty id attribute makes the Template constructor throw. TemplateType.valueOf
                // is case-sensitive and throws on unknown names: "DESIGNER" parses, "designer"
                // throws, and blank becomes DESIGNER. putTemplate replaces an earlier entry with
                // the same id, so for duplicate ids the last element wins but keeps the first
                // one's position.
                templates.putTemplate(Template.builder()
                        .id(id)
                        .name(name)
                        .type(Optional.of(type).filter(StringUtils::isNotBlank).map(Template.TemplateType::valueOf).orElse(Template.TemplateType.DESIGNER))
                        .html(Template.TemplateBody.builder().id(htmlFilename).content(htmlTemplate).build())
                        .text(Template.TemplateBody.builder().id(plainFilename).content(plainTemplate).build())
                        .embedImagesType(Optional.of(embedImages).filter(StringUtils::isNotBlank).map(Template.TemplateEmbedImagesType::valueOf).orElse(Template.TemplateEmbedImagesType.ATTACH_IMAGES))
                        .build());
            }
        }

        return templates;
    }


}
