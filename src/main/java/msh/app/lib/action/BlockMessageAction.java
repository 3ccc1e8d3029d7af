/*
 * Sets the rule's configured milter handler status on the message and logs that status. proceed
 * returns false in every case.
 */
package msh.app.lib.action;

import msh.app.lib.Message;
import msh.app.lib.MilterHandlerStatus;
import msh.app.lib.action.desc.BlockMessageActionDesc;
import msh.app.lib.action.iface.ActionBase;
import msh.app.lib.iface.MilterHandlerStatusType;
import msh.lib.base.iface.IContext;

public class BlockMessageAction extends ActionBase<BlockMessageActionDesc> {

    private Message message;

    public BlockMessageAction(IContext ctx, Message message) {
        super(ctx);
        this.message = message;
    }

    @Override
    public boolean proceed(BlockMessageActionDesc desc) {

        MilterHandlerStatus handlerStatus = desc.getMilterHandlerStatus();

        message.setMilterHandlerStatus(handlerStatus);

        info(String.format("Handler status: %s", handlerStatus.getType().toString()));
        // For a CUSTOM status the reply codes are logged, and of the custom message only its
        // length is logged, not its text.
        if (handlerStatus.getType() == MilterHandlerStatusType.CUSTOM) {
            info(String.format("rcode=%s, xcode=%s, message length=%d",
                    handlerStatus.getRCode(),
                    handlerStatus.getXCode(),
                    handlerStatus.getMessage().length()));
        }

        return false;

    }

}
