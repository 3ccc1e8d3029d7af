/*
 * Groups the byte, KB, MB and GB message size placeholders. The bare size placeholder itself is
 * answered with the KB value.
 */
package msh.app.lib.variables;

import msh.app.lib.Message;
import msh.app.lib.templates.ContentFormatType;
import msh.app.lib.variables.iface.AbstractVariable;
import msh.lib.base.helpers.StringHelper;

/**
 * message.size
 */
public class MessageSizeVar extends AbstractVariable {
	public static final String PLACEHOLDER = "size";

	public MessageSizeVar() {
		super.add(new MessageSizeBVar());
		super.add(new MessageSizeKBVar());
		super.add(new MessageSizeMBVar());
		super.add(new MessageSizeGBVar());
	}

	@Override
	public String getName() {
		return PLACEHOLDER;
	}

	@Override
	public String proceed(Message message, ContentFormatType format, String var) {
		// When the argument matches this placeholder's name under StringHelper.equalsIgnoreCase, a
		// new KB child is built for the call and its result is returned. Other arguments go to the
		// base class.
		if (StringHelper.equalsIgnoreCase(getName(), var)) {
			return new MessageSizeKBVar().proceed(message, format, var);
		}
		return super.proceed(message, format, var);
	}

}
