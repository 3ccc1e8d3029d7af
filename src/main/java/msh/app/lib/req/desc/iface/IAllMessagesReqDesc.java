package msh.app.lib.req.desc.iface;

import msh.app.lib.req.iface.IReqDesc;

/**
 * Condition that every message meets.
 */
public interface IAllMessagesReqDesc extends IReqDesc {
}
