/*
 * Groups the envelope placeholders: the sender address and the recipient list, which holds its own
 * count child.
 */
package msh.app.lib.variables;

import msh.app.lib.variables.iface.AbstractVariable;

public class MessageEnvelopeVar extends AbstractVariable {
	public static final String PLACEHOLDER = "envelope";

	public MessageEnvelopeVar() {
		super.add(new MessageEnvelopeSenderVar());
		super.add(new MessageEnvelopeRecipientsVar());
	}

	@Override
	public String getName() {
		return PLACEHOLDER;
	}

}
