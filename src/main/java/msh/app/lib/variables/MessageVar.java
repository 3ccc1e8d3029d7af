/*
 * Root of the message placeholders. Its children cover the ID, subject, size, a single header, the
 * header count, attachments and the envelope.
 */
package msh.app.lib.variables;

import msh.app.lib.Message;
import msh.app.lib.templates.ContentFormatType;
import msh.app.lib.variables.iface.AbstractVariable;
import msh.lib.base.iface.IContext;

public class MessageVar extends AbstractVariable {
	public final static String PLACEHOLDER = "message";

	/**
	 * Only the attachments subtree receives the context, which it can use as the source of its
	 * attachment list.
	 */
	public MessageVar(IContext context) {
		super.add(new MessageIDVar());
		super.add(new MessageSubjectVar());
		super.add(new MessageSizeVar());
		super.add(new MessageHeaderVar());
		super.add(new MessageHeadersVar());
		super.add(new MessageAttachmentsVar(context));
		super.add(new MessageEnvelopeVar());

	}

	@Override
	public String proceed(Message message, ContentFormatType format, String var) {
		// This override adds no behaviour of its own and passes every call straight to the base
		// class.
		return super.proceed(message, format, var);
	}

	@Override
	public String getName() {
		return PLACEHOLDER;
	}
}
