/*
 * Resolves to the total attachment size in whole kibibytes.
 */
package msh.app.lib.variables;

import msh.app.lib.Attachment;
import msh.app.lib.Message;
import msh.app.lib.templates.ContentFormatType;
import msh.app.lib.variables.iface.AbstractVariable;

public class MessageAttachmentsSizeKBVar extends AbstractVariable {
    public static final String PLACEHOLDER = "kb";

    @Override
    public String getName() {
        return PLACEHOLDER;
    }

    @Override
    public String proceed(Message message, ContentFormatType format, String var) {
        // The message must have a non-null attachment collection. An empty one sums to 0.
        var sumSize =
                message.getAttachmentCollection()
                        .stream()
                        .mapToLong(Attachment::size)
                        .sum();
        // Integer division drops the remainder, so 1535 bytes give 1 and 1023 bytes give 0.
        return Long.toString(sumSize / 1024);
    }
}
