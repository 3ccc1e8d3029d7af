/*
 * Resolves the count placeholder to the number of attachments on the message, as a decimal string.
 */
package msh.app.lib.variables;

import msh.app.lib.AttachmentCollection;
import msh.app.lib.Message;
import msh.app.lib.templates.ContentFormatType;
import msh.app.lib.variables.iface.AbstractVariable;

public class MessageAttachmentsCountVar extends AbstractVariable {
    public static final String PLACEHOLDER = "count";

    @Override
    public String getName() {
        return PLACEHOLDER;
    }

    @Override
    public String proceed(Message message, ContentFormatType format, String var) {

        var result = 0;
        AttachmentCollection attachmentCollection = message.getAttachmentCollection();
        // A null attachment collection leaves the result at 0, so such a message renders as 0
        // rather than failing.
        if (attachmentCollection != null) {
            result = attachmentCollection.size();
        }

        return String.format("%d", result);
    }
}
