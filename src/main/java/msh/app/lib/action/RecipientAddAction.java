/*
 * Adds one recipient to the field the descriptor names, To, Cc or Bcc, after resolving the address
 * pattern.
 */
package msh.app.lib.action;

import msh.app.lib.MailAddress;
import msh.app.lib.Message;
import msh.app.lib.Participant;
import msh.app.lib.ParticipantType;
import msh.app.lib.action.desc.RecipientAddActionDesc;
import msh.app.lib.action.iface.ActionBase;
import msh.app.lib.templates.ContentFormatType;
import msh.app.lib.variables.MiscVar;
import msh.app.lib.variables.VariablesParser;
import msh.lib.base.iface.IContext;

public class RecipientAddAction extends ActionBase<RecipientAddActionDesc> {

    private final Message message;
    private final IContext ctx;

    public RecipientAddAction(IContext ctx, Message message) {
        super(ctx);
        this.ctx = ctx;
        this.message = message;
    }

    @Override
    public boolean proceed(RecipientAddActionDesc desc) {
        try {
            String recipientTargetEmail = desc.getEmailAddress();
            ParticipantType recipientTargetField = desc.getParticipantType();

            info("Resolving recipient pattern '%s'", recipientTargetEmail);

            // The parser gets no message and only misc variables, so message and subject variables
            // from the header actions cannot be used in this pattern.
            VariablesParser variablesParser = new VariablesParser(ctx, null);
            variablesParser.add(new MiscVar());

            recipientTargetEmail = variablesParser.proceed(recipientTargetEmail, ContentFormatType.TEXT);

            info("Adding recipient '%s' to '%s' field.", recipientTargetEmail, recipientTargetField.toString());
            // If MailAddress.from throws on the resolved string, exception reports it and no
            // recipient is added.
            message.addRecipient(new Participant(recipientTargetField, MailAddress.from(recipientTargetEmail)));

        } catch (Exception e) {
            exception(e);
        }
        // Returns false on every path.
        return false;
    }
}
