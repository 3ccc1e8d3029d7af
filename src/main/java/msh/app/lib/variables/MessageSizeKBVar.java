/*
 * Resolves to the whole message size in kibibytes, with the remainder dropped.
 */
package msh.app.lib.variables;

import msh.app.lib.Message;
import msh.app.lib.templates.ContentFormatType;
import msh.app.lib.variables.iface.AbstractVariable;

public class MessageSizeKBVar extends AbstractVariable {
    public static final String PLACEHOLDER = "kb";

    @Override
    public String getName() {
        return PLACEHOLDER;
    }

    @Override
    public String proceed(Message message, ContentFormatType format, String var) {
        long size = message.getSize();
        // Integer division truncates, so 2047 bytes give 1 and 1024 bytes give 1.
        return String.format("%d", size / 1024 );
    }
}
