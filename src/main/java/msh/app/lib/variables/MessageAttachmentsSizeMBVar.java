/*
 * Resolves to the total attachment size in whole mebibytes.
 */
package msh.app.lib.variables;

import msh.app.lib.Attachment;
import msh.app.lib.Message;
import msh.app.lib.templates.ContentFormatType;
import msh.app.lib.variables.iface.AbstractVariable;

public class MessageAttachmentsSizeMBVar extends AbstractVariable {
	public static final String PLACEHOLDER = "mb";

	@Override
	public String getName() {
		return PLACEHOLDER;
	}

	@Override
	public String proceed(Message message, ContentFormatType format, String var) {
		var sumSize =
				message
						.getAttachmentCollection()
						.stream()
						.mapToLong(Attachment::size)
						.sum();
		// The sum is divided by 1048576 and the fraction is dropped, so 3500000 bytes give 3.
		return Long.toString(sumSize / (1024 * 1024));
	}
}
