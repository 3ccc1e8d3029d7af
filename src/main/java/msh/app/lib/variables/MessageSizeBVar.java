/*
 * Resolves to the whole message size in bytes, as getSize returns it, printed as a plain decimal
 * with no unit or grouping.
 */
package msh.app.lib.variables;

import msh.app.lib.Message;
import msh.app.lib.templates.ContentFormatType;
import msh.app.lib.variables.iface.AbstractVariable;

public class MessageSizeBVar extends AbstractVariable {
    public static final String PLACEHOLDER = "b";

    @Override
    public String getName() {
        return PLACEHOLDER;
    }

    @Override
    public String proceed(Message message, ContentFormatType format, String var) {
        return String.format("%d", message.getSize());
    }
}
