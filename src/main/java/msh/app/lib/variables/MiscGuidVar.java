/*
 * Resolves to a new random UUID in its hyphenated text form, so each occurrence of the placeholder
 * gets its own value.
 */
package msh.app.lib.variables;

import java.util.UUID;

import msh.app.lib.Message;
import msh.app.lib.templates.ContentFormatType;
import msh.app.lib.variables.iface.AbstractVariable;

public class MiscGuidVar extends AbstractVariable {
	public static final String PLACEHOLDER = "guid";

	@Override
	public String getName() {
		return PLACEHOLDER;
	}

	@Override
	public String proceed(Message message, ContentFormatType format, String var) {
		return UUID.randomUUID().toString();
	}
}
