package msh.app.lib.templates;

import java.util.Objects;

import lombok.experimental.UtilityClass;

import msh.lib.base.html.HtmlParser;

import org.apache.commons.text.StringEscapeUtils;

/**
 * Turns a template's HTML body into plain text and back, for the template editor.
 */
@UtilityClass
public class TemplateContentConverter {

    /**
     * Drops the tags and decodes the entities; null gives an empty text.
     */
    public static String htmlToText(String html) {
        HtmlParser parser = new HtmlParser();
        parser.proceed(Objects.toString(html, ""));
        return StringEscapeUtils.unescapeHtml4(parser.getPlainText());
    }

    /**
     * Escapes the text and turns each line break into a br tag.
     */
    public static String textToHtml(String text) {
        return "<div>%s</div>".formatted(StringEscapeUtils.escapeHtml4(Objects.toString(text, ""))
                .replace("\r\n", "\n")
                .replace("\n", "<br>"));
    }
}
