/*
 * Resolves a header placeholder to the value of the header named by the argument. If the message
 * has no such header, the result is an empty string.
 */
package msh.app.lib.variables;

import msh.app.lib.Message;
import msh.app.lib.MimeHeader;
import msh.app.lib.templates.ContentFormatType;
import msh.app.lib.variables.iface.AbstractVariable;

public class MessageHeaderVar extends AbstractVariable {
	public static final String PLACEHOLDER = "header";

	@Override
	public String getName() {
		return PLACEHOLDER;
	}

	@Override
	public String proceed(Message message, ContentFormatType format, String var) {

		// The argument must be non-null and is lowercased before lookup, so Subject and subject
		// reach the same header. When several headers share the name, getOneHeader decides which
		// one is read.
		var value = message.getOneHeader(var.toLowerCase()).map(MimeHeader::getValue).orElse("");
		return value;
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
