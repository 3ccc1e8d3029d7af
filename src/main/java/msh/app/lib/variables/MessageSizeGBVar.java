/*
 * Resolves to the whole message size in gibibytes, with the remainder dropped.
 */
package msh.app.lib.variables;

import msh.app.lib.Message;
import msh.app.lib.templates.ContentFormatType;
import msh.app.lib.variables.iface.AbstractVariable;

public class MessageSizeGBVar extends AbstractVariable {
    public static final String PLACEHOLDER = "gb";

    @Override
    public String getName() {
        return PLACEHOLDER;
    }

    @Override
    public String proceed(Message message, ContentFormatType format, String var) {
        long size = message.getSize();
        // 1024*1024*1024 fits in an int, and dividing the long size by it truncates, so 2147483648
        // bytes give 2.
        return String.format("%d", size / (1024 * 1024 * 1024) );
    }
}
