/*
 * Resolves to the whole message size in mebibytes, with the remainder dropped.
 */
package msh.app.lib.variables;

import msh.app.lib.Message;
import msh.app.lib.templates.ContentFormatType;
import msh.app.lib.variables.iface.AbstractVariable;

public class MessageSizeMBVar extends AbstractVariable {
    public static final String PLACEHOLDER = "mb";

    @Override
    public String getName() {
        return PLACEHOLDER;
    }

    @Override
    public String proceed(Message message, ContentFormatType format, String var) {
        long size = message.getSize();
        // The divisor is 1048576, so 1048575 bytes give 0 and 1048576 bytes give 1.
        return String.format("%d", size / (1024 * 1024) );
    }
}
