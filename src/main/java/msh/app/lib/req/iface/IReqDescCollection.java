package msh.app.lib.req.iface;

import msh.app.lib.AnyOrAllType;
import msh.lib.base.iface.ICollectionT;

/**
 * A rule's conditions or exceptions, with whether any or all of them must match.
 */
public interface IReqDescCollection extends ICollectionT<IReqDesc> {

    AnyOrAllType getConditionState();
}
