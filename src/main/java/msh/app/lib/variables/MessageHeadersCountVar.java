/*
 * Resolves to the number of entries in the message's header collection, printed as a decimal.
 */
package msh.app.lib.variables;

import msh.app.lib.Message;
import msh.app.lib.templates.ContentFormatType;
import msh.app.lib.variables.iface.AbstractVariable;

public class MessageHeadersCountVar extends AbstractVariable {
	public static final String PLACEHOLDER = "count";

	@Override
	public String getName() {
		return PLACEHOLDER;
	}

	@Override
	public String proceed(Message message, ContentFormatType format, String var) {
		// The header collection must be non-null, since its size is read directly.
		var headerCollection = message.getHeaderCollection();
		return String.format("%d", headerCollection.size());
	}
}
