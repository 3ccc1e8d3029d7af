/*
 * Checks a recipient-count rule. It counts the message recipients in the participant fields named
 * by the description, then compares that count, as the left-hand side, with the required count
 * using the description's comparison type.
 */
package msh.app.lib.req;

import java.util.List;

import msh.app.lib.ComparisonType;
import msh.app.lib.Message;
import msh.app.lib.Participant;
import msh.app.lib.ParticipantType;
import msh.app.lib.helpers.CommonHelper;
import msh.app.lib.req.desc.iface.IMessageRecipientsCountReqDesc;
import msh.app.lib.req.iface.ReqBase;
import msh.lib.base.iface.IContext;

public class MessageRecipientsCountReq extends ReqBase<IMessageRecipientsCountReqDesc> {
    private Message msg;

    public MessageRecipientsCountReq(IContext ctx, Message msg) {
        super(ctx);
        this.msg = msg;
    }

    @Override
    public boolean proceed(
            IMessageRecipientsCountReqDesc desc)
    {
        info("Message Recipients Count requirement.");
        int reqCount = desc.getCount();
        ComparisonType comparisonType = desc.getCmpType();
        List<ParticipantType> field = desc.getParticipantTypes();

        // Only the number of entries is used, and zero recipients is compared like any other
        // count.
        List<Participant> mimeParticipants = msg.getRecipients(field).stream().toList();
        int recipientsCount = mimeParticipants.size();

        info(String.format("Recipients '%d' cmp '%s' requirement count '%d'.",
                recipientsCount,
                comparisonType.toString(),
                reqCount));

        // Operand order matters: the recipient count is the left side and the required count the
        // right, so an ordered comparison reads recipients against requirement.
        boolean result = CommonHelper.checkLhsAndRhsByComparisonType(recipientsCount, reqCount, comparisonType);

        if (!result) {
            info("Not match.");
            return false;
        }
        info("Match.");
        return true;
    }
}
