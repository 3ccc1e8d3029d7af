/*
 * Describes a message-size condition: a value in a size unit, compared by the given comparison
 * type.
 */
package msh.app.lib.req.desc.iface;

import msh.app.lib.ComparisonType;
import msh.app.lib.SizeUnit;
import msh.app.lib.req.iface.IReqDesc;

/**
 * Condition on the message size.
 */
public interface IMessageSizeReqDesc extends IReqDesc {

    long getValue();

    SizeUnit getSizeUnit();

    ComparisonType getCmpType();
}
