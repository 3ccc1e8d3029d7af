/*
 * Renders the resolved names of all attachments as one string, taking the attachment list from the
 * context when present and from the message otherwise.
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

/**
 * Attachment file names joined by commas; VariablesParser escapes them for HTML.
 */
@RequiredArgsConstructor
public class MessageAttachmentsFilenamesVar extends AbstractVariable {
    public static final String PLACEHOLDER = "filenames";
    /**
     * There is no space after the comma, so a.pdf and b.txt give a.pdf,b.txt.
     */
    private static final String SEPARATOR = ",";
    private final IContext context;

    @Override
    public String getName() {
        return PLACEHOLDER;
    }

    @Override
    public String proceed(Message message, ContentFormatType format, String var) {
        // A collection from the context takes precedence, and the message's own collection is the
        // fallback. If both are null, the result is an empty string.
        var attachmentCollection = Optional.ofNullable((AttachmentCollection) context.get(AttachmentCollection.class))
                .orElseGet(message::getAttachmentCollection);
        if (isNull(attachmentCollection)) {
            return "";
        }
        // A fresh counter per call numbers unnamed attachments from 0 in the order the stream
        // yields them. On message abc, the first two unnamed ones become abc.0 and abc.1.
        var unnamedIndex = new AtomicInteger();
        return attachmentCollection.stream()
                .map(attach -> AttachmentFileNames.resolve(attach, message, unnamedIndex))
                .collect(joining(SEPARATOR));
    }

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
