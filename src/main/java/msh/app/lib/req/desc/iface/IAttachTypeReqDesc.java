package msh.app.lib.req.desc.iface;

import msh.lib.base.SearchPatternType;
import msh.app.lib.req.iface.IReqDesc;

/**
 * Condition that an attachment's content type matches a pattern.
 */
public interface IAttachTypeReqDesc extends IReqDesc {

    String getType();

    SearchPatternType getSearchPattern();
}
