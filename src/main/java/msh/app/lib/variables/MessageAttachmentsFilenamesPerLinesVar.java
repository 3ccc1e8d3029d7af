/*
 * Renders each attachment name on its own line, with the placeholder's argument prepended to every
 * name. HTML output escapes each name and joins them with <br>; text output joins them with
 * newlines. Names come from AttachmentFileNames.resolve, and one counter per call gives unnamed
 * attachments distinct suffixes.
 */
package msh.app.lib.variables;

import static java.util.Objects.isNull;
import static java.util.stream.Collectors.joining;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.RequiredArgsConstructor;

import msh.app.lib.AttachmentCollection;
import msh.app.lib.Message;
import msh.app.lib.templates.ContentFormatType;
import msh.app.lib.variables.iface.AbstractVariable;
import msh.lib.base.iface.IContext;

@RequiredArgsConstructor
public class MessageAttachmentsFilenamesPerLinesVar extends AbstractVariable {
    public static final String PLACEHOLDER = "filenames_perline";
    private final IContext context;

    @Override
    public String getName() {
        return PLACEHOLDER;
    }

    @Override
    public String proceed(Message message, ContentFormatType format, String uri) {
        // A switch expression over an enum must cover each ContentFormatType constant, so a new
        // constant needs its own separator here.
        final var separator = switch (format) {
            case HTML -> "<br>";
            case TEXT -> "\n";
        };
        // An AttachmentCollection stored in the context wins over the message's own. The message
        // is consulted only when the context holds none, and with neither source the result is
        // empty.
        var attachmentCollection = Optional.ofNullable((AttachmentCollection) context.get(AttachmentCollection.class))
                .orElseGet(message::getAttachmentCollection);

        if (isNull(attachmentCollection)) {
            return "";
        }
        var unnamedIndex = new AtomicInteger();
        // Escaping happens before the argument is prepended, so the argument is inserted exactly
        // as given. For example, argument x/ with name a&b.pdf in HTML gives x/a&amp;b.pdf.
        return attachmentCollection.stream()
                .map(attach -> AttachmentFileNames.resolve(attach, message, unnamedIndex))
                .map(name -> format == ContentFormatType.HTML ? escapeHtml(name) : name)
                .map(name -> uri + name).collect(joining(separator));
    }

    /**
     * Replaces &, <, >, double quote and single quote with entities and copies every other
     * character unchanged. Null stays null.
     */
    private static String escapeHtml(String value) {
        if (value == null) {
            return null;
        }
        var sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            switch (c) {
                case '&' -> sb.append("&amp;");
                case '<' -> sb.append("&lt;");
                case '>' -> sb.append("&gt;");
                case '"' -> sb.append("&quot;");
                case '\'' -> sb.append("&#39;");
                default -> sb.append(c);
            }
        }
        return sb.toString();
    }
}
