package msh.app.lib.req.desc.iface;

import msh.app.lib.ComparisonType;
import msh.app.lib.req.iface.IReqDesc;

/**
 * Condition on the number of attachments.
 */
public interface IAttachCountReqDesc extends IReqDesc {

    int getCount();

    ComparisonType getCmpType();
}
