/*
 * Saves templates as XML entries plus content files in the templates directory, and loads them
 * back. createElement takes the directory from the IEnvContext in the context and wipes and
 * recreates it. For each template it appends a template element with the id, the name and the two
 * body ids, and writes the html and text bodies to files named by those ids. parse looks up the
 * file reader and the environment in the context, reads each template element's attributes and
 * loads both files from the same directory. Body content is restored only from files that
 * createElement has written.
 */
package msh.app.lib.xml.nodes;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.ParseException;

import lombok.extern.slf4j.Slf4j;

import msh.app.lib.helpers.BufferedReadFileToString;
import msh.app.lib.templates.Template;
import msh.app.lib.templates.TemplateCollection;
import msh.app.lib.xml.AbstractNode;
import msh.lib.base.helpers.FsUtils;
import msh.lib.base.helpers.StringHelper;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IEnvContext;

import org.apache.commons.io.FileUtils;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Slf4j
public class TemplatesNode extends AbstractNode {
    private static final String FALSE_VALUE = "false";
    private static final String TRUE_VALUE = "true";


    private static final String TEMPLATES_NODE = "templates";
    private static final String TEMPLATE_NODE = "template";
    private static final String NAME_ATTR = "name";
    private static final String HTML_ATTR = "html";
    private static final String TEXT_ATTR = "text";
    private static final String EDITABLE_ATTR = "editable";
    private static final String ID_ATTR = "id";

    public TemplatesNode(Element node) {
        super(node);
    }


    public static Element createElement(IContext context, Document doc, TemplateCollection templates) throws DOMException, Exception{
        // Write each template to a file
        IEnvContext env = (IEnvContext) context.get(IEnvContext.class);
        if (env == null)
            throw new UnsupportedOperationException("[INTERNAL ERROR] Provide valid IEnvContext!");

        String templatesDirPath = env.getTemplatesDirPath();

        File dir = new File(templatesDirPath);
        // The directory is deleted first so that files of templates no longer in the collection do
        // not remain; anything else kept in that directory is deleted too.
        FsUtils.deleteRecursive(dir);
        dir.mkdirs();

        Element result = doc.createElement(TEMPLATES_NODE);
        // A write failure stops the loop and is thrown to the caller, so no element list is
        // returned that names a template whose files are missing or partial.
        templates.stream().forEach(t -> {
            try {

                Element e = doc.createElement(TEMPLATE_NODE);
                e.setAttribute(ID_ATTR, t.id());
                e.setAttribute(HTML_ATTR, t.html().id());
                e.setAttribute(TEXT_ATTR, t.text().id());
                e.setAttribute(NAME_ATTR, t.name());
                result.appendChild(e);

                // File names are the body ids joined to the directory path, so two bodies sharing
                // an id overwrite each other's file.
                String htmlFilePath = FsUtils.combinePath(templatesDirPath, t.html().id());
                FileUtils.writeStringToFile(new File(htmlFilePath), t.html().content(), "UTF-8");

                String plainFilePath = FsUtils.combinePath(templatesDirPath, t.text().id());
                FileUtils.writeStringToFile(new File(plainFilePath), t.text().content(), "UTF-8");
            } catch (IOException e) {
                // The forEach lambda cannot throw the checked IOException, so it is wrapped in
                // UncheckedIOException, which propagates out of the stream to the caller.
                throw new UncheckedIOException("Failed to write template files", e);
            }
        });
        return result;
    }

    public static boolean is(Element elem) {
        return StringHelper.equalsIgnoreCase(elem.getNodeName(), TEMPLATES_NODE);
    }

    public static TemplateCollection parse(IContext context, Element el) throws ParseException {
        TemplateCollection templateCollection = new TemplateCollection();

        // The reader and the environment are fetched from the context by class key. A missing
        // entry is reported as UnsupportedOperationException rather than ParseException.
        BufferedReadFileToString bufferedReader = (BufferedReadFileToString) context.get(BufferedReadFileToString.class);
        if (bufferedReader == null)
            throw new UnsupportedOperationException("[INTERNAL ERROR] Provide valid BufferedReadFileToString!");

        IEnvContext env = (IEnvContext) context.get(IEnvContext.class);
        if (env == null)
            throw new UnsupportedOperationException("[INTERNAL ERROR] Provide valid IEnvContext!");

        NodeList children = el.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child instanceof Element) {
                Element ch = (Element) child;
                if (StringHelper.equalsIgnoreCase(ch.getNodeName(), TEMPLATE_NODE)) {
                    String htmlFilename = ch.getAttribute(HTML_ATTR);
                    String plainFilename = ch.getAttribute(TEXT_ATTR);
                    String name = ch.getAttribute(NAME_ATTR);
                    String id = ch.getAttribute(ID_ATTR);

                    String dirPath = env.getTemplatesDirPath();

                    // Bodies default to empty strings, so a template whose file is missing still
                    // loads, with empty content and its file name kept as the body id.
                    String htmlTemplate = "";
                    String plainTemplate = "";
                    try {


                        File htmlFile = new File(FsUtils.combinePath(dirPath, htmlFilename));
                        if (htmlFile.exists()) {
                            htmlTemplate = bufferedReader.proceed(htmlFile);
                        }

                        File plainFile = new File(FsUtils.combinePath(dirPath, plainFilename));
                        if (plainFile.exists()) {
                            plainTemplate = bufferedReader.proceed(plainFile);
                        }
                    } catch (IOException e) {
                        log.error(e.getMessage(), e);
                        // The read failure becomes a ParseException whose error offset is the
                        // child index i, not a character position, and the IOException is kept as
                        // its cause.
                        throw (ParseException) new ParseException(e.getMessage(), i).initCause(e);
                    }

                    // Each template element adds one template to the collection, in document
                    // order.
                    templateCollection.putTemplate(
                            Template.builder()
                                    .id(id)
                                    .name(name)
                                    .html(Template.TemplateBody.builder().id(htmlFilename).content(htmlTemplate).build())
                                    .text(Template.TemplateBody.builder().id(plainFilename).content(plainTemplate).build())
                                    .build());
                }
            }
        }
        return templateCollection;
    }

}
