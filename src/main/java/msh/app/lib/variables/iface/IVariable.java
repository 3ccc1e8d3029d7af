/*
 * Contract for a named template placeholder that renders text for a message.
 */
package msh.app.lib.variables.iface;

import msh.app.lib.Message;
import msh.app.lib.templates.ContentFormatType;

public interface IVariable {

    String getName();

    String proceed(Message message, ContentFormatType format, String var);
}
