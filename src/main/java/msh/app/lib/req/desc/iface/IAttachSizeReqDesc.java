package msh.app.lib.req.desc.iface;

import msh.app.lib.AnyOrAllType;
import msh.app.lib.ComparisonType;
import msh.app.lib.SizeUnit;
import msh.app.lib.req.iface.IReqDesc;

/**
 * Condition on the size of any one attachment, or of all together.
 */
public interface IAttachSizeReqDesc extends IReqDesc {

    AnyOrAllType getType();

    long getSize();

    SizeUnit getSizeUnit();

    ComparisonType getCmpType();
}
