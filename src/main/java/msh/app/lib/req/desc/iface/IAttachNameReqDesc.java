package msh.app.lib.req.desc.iface;

import msh.lib.base.SearchPatternType;
import msh.app.lib.req.iface.IReqDesc;

/**
 * Condition that an attachment's file name matches a pattern.
 */
public interface IAttachNameReqDesc extends IReqDesc {

    String getFileName();

    SearchPatternType getSearchPattern();
}
