package msh.app.lib.req.iface;

import java.io.Serializable;

import msh.lib.base.iface.ICloneable;

/**
 * A condition of a rule; ReqMatcher picks its handler by the descriptor's class.
 */
public interface IReqDesc extends Serializable, Comparable<IReqDesc>, ICloneable<IReqDesc> {
}
