/*
 * Resolves to the total attachment size in whole gibibytes, with any remainder dropped.
 */
package msh.app.lib.variables;

import msh.app.lib.Attachment;
import msh.app.lib.Message;
import msh.app.lib.templates.ContentFormatType;
import msh.app.lib.variables.iface.AbstractVariable;

public class MessageAttachmentsSizeGBVar extends AbstractVariable {
    public static final String PLACEHOLDER = "gb";

    @Override
    public String getName() {
        return PLACEHOLDER;
    }

    @Override
    public String proceed(Message message, ContentFormatType format, String var) {
        var sumSize =
                message
                        .getAttachmentCollection()
                        .stream()
                        .mapToLong(Attachment::size)
                        .sum();
        // The product 1024*1024*1024 is 1073741824, which still fits in an int. Dividing the long
        // sum by it truncates, so 1610612736 bytes give 1.
        return Long.toString(sumSize / (1024 * 1024 * 1024));
    }
}
