/*
 * Resolves to the total size of all attachments in bytes, summed as a long and printed without
 * grouping.
 */
package msh.app.lib.variables;

import msh.app.lib.Attachment;
import msh.app.lib.Message;
import msh.app.lib.templates.ContentFormatType;
import msh.app.lib.variables.iface.AbstractVariable;

public class MessageAttachmentsSizeBVar extends AbstractVariable {
    public static final String PLACEHOLDER = "b";

    @Override
    public String getName() {
        return PLACEHOLDER;
    }

    @Override
    public String proceed(Message message, ContentFormatType format, String var) {
        // The message must have a non-null attachment collection, read directly and not from any
        // context. An empty collection sums to 0.
        var sumSize =
                message.getAttachmentCollection()
                        .stream()
                        .mapToLong(Attachment::size)
                        .sum();
        return Long.toString(sumSize);
    }
}
