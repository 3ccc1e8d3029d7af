/*
 * Resolves the subject placeholder to the value of getSubject. Neither the format nor the argument
 * changes the result.
 */
package msh.app.lib.variables;

import msh.app.lib.Message;
import msh.app.lib.templates.ContentFormatType;
import msh.app.lib.variables.iface.AbstractVariable;

/**
 * Message subject; VariablesParser escapes it for HTML.
 */
public class MessageSubjectVar extends AbstractVariable {
	public static final String PLACEHOLDER = "subject";

	@Override
	public String getName() {
		return PLACEHOLDER;
	}

	@Override
	public String proceed(Message message, ContentFormatType format, String var) {
		// The subject is passed through unchanged, so a null subject is returned as null, not as
		// an empty string.
		var subject = message.getSubject();
		return subject;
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
