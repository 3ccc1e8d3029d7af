/*
 * Removes each To, Cc or Bcc recipient whose address matches the descriptor's pattern and whose
 * field is among the fields listed to remove from.
 */
package msh.app.lib.action;

import java.util.List;

import msh.app.lib.Message;
import msh.app.lib.Participant;
import msh.app.lib.ParticipantType;
import msh.app.lib.action.desc.RecipientRemoveActionDesc;
import msh.app.lib.action.iface.ActionBase;
import msh.lib.base.helpers.RegexHelper;
import msh.lib.base.iface.IContext;

public class RecipientRemoveAction extends ActionBase<RecipientRemoveActionDesc> {

    private final Message message;

    public RecipientRemoveAction(IContext ctx, Message message) {
        super(ctx);
        this.message = message;
    }

    @Override
    public boolean proceed(RecipientRemoveActionDesc desc) {
        try {
            info("matching '%s' using '%s' pattern in '%s'", desc.getEmailAddress(), desc.getMatchUsing(), desc.getRemoveFrom());

            // stream().toList() creates a separate list, so removeRecipient inside the loop does
            // not change the sequence being iterated.
            List<Participant> recipients = message.getRecipients(List.of(ParticipantType.TO, ParticipantType.CC, ParticipantType.BCC)).stream().toList();
            for (Participant recipient : recipients) {
                String recipientEmail = recipient.mailAddress().getAddress();

                info("trying to match '%s' in '%s'...", recipientEmail, recipient.type().toString());
                // Both tests must pass. An address that matches but sits in Cc is kept when
                // removeFrom lists only TO.
                if (RegexHelper.matchWithStartEnd(desc.getMatchUsing(), recipientEmail, desc.getEmailAddress()) 
                    && desc.getRemoveFrom().contains(recipient.type())) {
                    info("match");
                    info("removing matched recipient");
                    // Each matching entry is removed on its own, so the same address in two listed
                    // fields is removed from both.
                    message.removeRecipient(recipient);
                }
            }

        } catch (Exception e) {
            exception(e);
        }
        return false;
    }
}
