/*
 * Groups the byte, KB, MB and GB attachment size placeholders under size. The bare size
 * placeholder itself is answered with the KB value.
 */
package msh.app.lib.variables;

import msh.app.lib.Message;
import msh.app.lib.templates.ContentFormatType;
import msh.app.lib.variables.iface.AbstractVariable;
import msh.lib.base.helpers.StringHelper;

public class MessageAttachmentsSizeVar extends AbstractVariable {
	public static final String PLACEHOLDER = "size";

	public MessageAttachmentsSizeVar() {
		super.add(new MessageAttachmentsSizeBVar());
		super.add(new MessageAttachmentsSizeKBVar());
		super.add(new MessageAttachmentsSizeMBVar());
		super.add(new MessageAttachmentsSizeGBVar());
	}

	@Override
	public String getName() {
		return PLACEHOLDER;
	}

	@Override
	public String proceed(Message message, ContentFormatType format, String var) {
		// When the argument matches this placeholder's name under StringHelper.equalsIgnoreCase, a
		// new KB child computes the result. Any other argument goes to the base class.
		if (StringHelper.equalsIgnoreCase(getName(), var)) {
			return new MessageAttachmentsSizeKBVar().proceed(message,format,var);
		}
		return super.proceed(message, format, var);
	}
}
