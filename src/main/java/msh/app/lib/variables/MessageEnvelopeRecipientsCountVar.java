/*
 * Counts the message's TO and CC recipients; BCC recipients are left out of the count.
 */
package msh.app.lib.variables;

import java.util.List;

import msh.app.lib.Message;
import msh.app.lib.ParticipantType;
import msh.app.lib.templates.ContentFormatType;
import msh.app.lib.variables.iface.AbstractVariable;

public class MessageEnvelopeRecipientsCountVar extends AbstractVariable {
    public static final String PLACEHOLDER = "count";

    @Override
    public String getName() {
        return PLACEHOLDER;
    }

    @Override
    public String proceed(Message message, ContentFormatType format, String var) {
        // The recipients are collected into a list before taking its size, and the count is
        // printed as a decimal.
        return String.format("%d", message.getRecipients(List.of(ParticipantType.TO, ParticipantType.CC)).stream().toList().size());
    }
}
