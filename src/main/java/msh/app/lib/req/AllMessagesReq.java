/*
 * Requirement that matches every message: proceed logs, records itself in the context's recipients
 * map when one is present, and always returns true.
 */
package msh.app.lib.req;

import java.util.Optional;

import msh.app.lib.Message;
import msh.app.lib.MultiRecipientsMapDesc;
import msh.app.lib.req.desc.iface.IAllMessagesReqDesc;
import msh.app.lib.req.iface.ReqBase;
import msh.lib.base.helpers.StringHelper;
import msh.lib.base.iface.IContext;

public class AllMessagesReq extends ReqBase<IAllMessagesReqDesc>
{
    private final IContext context;
    private final Message message;

    public AllMessagesReq(IContext context, Message message)
    {
        super(context);
        this.context = context;
        this.message = message;
    }

    @Override
    public boolean proceed(IAllMessagesReqDesc desc)
    {
        info("Apply to all messages.");
        updateAutoreplyRecipientsMap();
        return true;
    }

    // Registers this requirement in the recipients map of the context, if one is present
    private void updateAutoreplyRecipientsMap()
    {
        // The entry's key is IAllMessagesReqDesc.class and its value an empty string.
        Optional.ofNullable(context.get(MultiRecipientsMapDesc.class))
                .map(MultiRecipientsMapDesc.class::cast)
                .ifPresent(multi -> multi.put(IAllMessagesReqDesc.class, StringHelper.empty()));
    }
}
