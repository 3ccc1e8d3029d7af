package msh.app.lib.protector.iface;

import msh.app.lib.req.desc.iface.IMessageCountProtectionReqDesc;
import msh.lib.base.iface.IContext;

/**
 * Decides whether one more message from an address would pass the configured limit.
 */
public interface IMessageCountProtector {

    boolean isExceeded(IContext context, String email, IMessageCountProtectionReqDesc req);
}
