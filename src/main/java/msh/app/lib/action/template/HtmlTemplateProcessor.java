/*
 * Prepares an HTML template for insertion into message bodies. The template is processed once, at
 * construction. With ATTACH_IMAGES, each base64 data-URI image is decoded into a CidImage and its
 * src is rewritten to a cid: reference; otherwise the HTML is kept as is. Each prepare call then
 * fills variables, keeps only the body's inner content and hands it, with the message's HTML, to
 * the inserter. Callers attach the collected images as inline parts.
 */
package msh.app.lib.action.template;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import msh.app.lib.iface.ITemplateInserter;
import msh.app.lib.templates.ContentFormatType;
import msh.app.lib.templates.Template;
import msh.app.lib.variables.VariablesParser;
import msh.lib.base.helpers.GuidHelper;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

@Slf4j
public class HtmlTemplateProcessor {
    @Getter
    private final List<CidImage> cidImages;
    private final String processedTemplate;
    private final ITemplateInserter templateInserter;

    public HtmlTemplateProcessor(Template template, ITemplateInserter templateInserter) {
        this.templateInserter = templateInserter;
        String htmlContent = template.html().content();
        List<CidImage> images = new ArrayList<>();
        switch (template.embedImagesType()) {
            case ATTACH_IMAGES:
                this.processedTemplate = extractAllAsCid(htmlContent, images);
                break;
            default:
                this.processedTemplate = htmlContent;
                break;
        }
        // Read-only, so the images shared by every prepare call cannot change. It stays empty
        // unless ATTACH_IMAGES extracted something.
        this.cidImages = Collections.unmodifiableList(images);
    }

    public String prepare(String htmlBody, VariablesParser variablesParser) {
        String finalContent = variablesParser.proceed(processedTemplate, ContentFormatType.HTML);
        // Wytnij tylko zawartość <body>...</body>
        finalContent = stripHtmlBody(finalContent);
        return templateInserter.addTemplate(ContentFormatType.HTML, htmlBody, finalContent);
    }

    private String stripHtmlBody(String content) {
        // Takes the text between the '>' that closes the opening body tag and '</body>'. When
        // '</body>' is missing, the content comes back whole.
        int indexOfBodyStart = content.indexOf(">", content.indexOf("<body")) + 1;
        if (indexOfBodyStart == -1) return content;
        int indexOfBodyEnd = content.indexOf("</body>");
        if (indexOfBodyEnd == -1) return content;

        return content.substring(indexOfBodyStart, indexOfBodyEnd);
    }

    public boolean hasCidImages() {
        return !cidImages.isEmpty();
    }

    // --- private helpers ---

    private String extractAllAsCid(String htmlContent, List<CidImage> images) {
        try {
            Document doc = Jsoup.parse(htmlContent);

            // Matches only img elements whose src starts with data:image/. An image whose data
            // cannot be parsed keeps its original src and is left out of the list.
            List<CidImage> extracted = doc.select("img[src^=data:image/]").stream()
                    .map(img -> parseBase64DataUri(img.attr("src"))
                            .map(data -> toCidImage(img, data)))
                    .flatMap(Optional::stream)
                    .toList();

            images.addAll(extracted);
            // Returns only the body's inner HTML, with every matched src already rewritten by
            // toCidImage. On any failure the original HTML is returned unchanged.
            return doc.body().html();

        } catch (Exception e) {
            log.warn("Failed to extract images as CID: {}", e.getMessage());
            return htmlContent;
        }
    }

    private CidImage toCidImage(Element img, ImageData data) {
        // Each image gets a fresh random id. Because the src is changed in the parsed document,
        // the serialized HTML and the CidImage share the same cid.
        String cid = GuidHelper.random12() + "@template";
        img.attr("src", "cid:" + cid);
        log.debug("Image converted to CID '{}' ({})", cid, data.mimeType());
        return new CidImage(cid, data.bytes(), data.mimeType());
    }

    private Optional<ImageData> parseBase64DataUri(String src) {
        try {
            // Example: "data:image/png;base64,..." gives type image/png and the bytes decoded from
            // the text after the comma. A src without ';', or with invalid base64, throws and
            // yields empty.
            String withoutScheme = src.substring("data:".length());
            String mimeType = withoutScheme.substring(0, withoutScheme.indexOf(';'));
            String base64Data = withoutScheme.substring(withoutScheme.indexOf(',') + 1);
            byte[] bytes = Base64.getDecoder().decode(base64Data);
            return Optional.of(new ImageData(bytes, mimeType));
        } catch (Exception e) {
            log.warn("Cannot parse base64 image: {}", e.getMessage());
            return Optional.empty();
        }
    }

    private record ImageData(byte[] bytes, String mimeType) {}
}
