/*
 * Checks a message-size rule. It converts the description's value and size unit through
 * CommonHelper into the byte figure it logs, then compares the message size, as left-hand side,
 * with it using the description's comparison type.
 */
package msh.app.lib.req;

import msh.app.lib.Message;
import msh.app.lib.helpers.CommonHelper;
import msh.app.lib.req.desc.iface.IMessageSizeReqDesc;
import msh.app.lib.req.iface.ReqBase;
import msh.lib.base.iface.IContext;

public class MessageSizeReq extends ReqBase<IMessageSizeReqDesc> {

    private Message msg;

    public MessageSizeReq(IContext ctx, Message msg) {
        super(ctx);
        this.msg = msg;
    }

    @Override
    public boolean proceed(IMessageSizeReqDesc desc)
    {
        info("Message size requirement.");
        long messageSize = msg.getSize();

        // A size of zero is read as unknown and fails the rule before any conversion or
        // comparison, whatever the comparison type.
        if (messageSize == 0) {
            info("Message size is unknown. Cannot continue. Requirement will be not matched.");
            return false;
        }

        long reqSize = CommonHelper.recalculateBytes(desc.getValue(), desc.getSizeUnit());

        info(String.format("Message size '%d' cmp '%s' requirement size '%d' (bytes).",
                messageSize,
                desc.getCmpType().toString(),
                reqSize));

        // The message size is the left operand and the converted requirement the right, so operand
        // order decides ordered comparisons.
        boolean result = CommonHelper.checkLhsAndRhsByComparisonType(messageSize, reqSize, desc.getCmpType());

        if (!result) {
            info("Not match.");
            return false;
        }
        info("Match.");
        return true;
    }
}
