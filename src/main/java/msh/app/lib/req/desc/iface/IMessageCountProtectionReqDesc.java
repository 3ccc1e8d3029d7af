package msh.app.lib.req.desc.iface;

import msh.lib.base.IntervalUnitType;
import msh.app.lib.req.iface.IReqDesc;

/**
 * Limit of messages per sender in an interval; also the autoreply loop protection.
 */
public interface IMessageCountProtectionReqDesc extends IReqDesc {

    int getMaxValue();

    void setMaxValue(int value);

    IntervalUnitType getPer();

    void setPer(IntervalUnitType per);

    boolean isActive();

    void setActive(boolean active);

    int getIntervalValue();

    void setIntervalValue(int value);
}
