/*
 * Resolves the sender placeholder to the address part of the message's sender, without a display
 * name. Neither the format nor the argument changes the output.
 */
package msh.app.lib.variables;

import msh.app.lib.Message;
import msh.app.lib.templates.ContentFormatType;
import msh.app.lib.variables.iface.AbstractVariable;

/**
 * Envelope sender address; VariablesParser escapes it for HTML.
 */
public class MessageEnvelopeSenderVar extends AbstractVariable {
	public static final String PLACEHOLDER = "sender";

	@Override
	public String getName() {
		return PLACEHOLDER;
	}

	@Override
	public String proceed(Message message, ContentFormatType format, String var) {
		// getSender must return non-null, because its address is read without a check. The address
		// string is passed through as is.
		var address = message.getSender().getAddress();
		return address;
	}

	private static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		var sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			switch (c) {
				case '&' -> sb.append("&amp;");
				case '<' -> sb.append("&lt;");
				case '>' -> sb.append("&gt;");
				case '"' -> sb.append("&quot;");
				case '\'' -> sb.append("&#39;");
				default -> sb.append(c);
			}
		}
		return sb.toString();
	}
}
