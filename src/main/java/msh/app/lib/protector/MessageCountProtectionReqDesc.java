/*
 * Holds the settings for a message count limit: whether it is on, the most messages allowed, and a
 * window made of an interval count times a time unit. The defaults are on, 1 message per 1 DAY.
 * The setters store values without checks, and MessageCountProtector treats an interval below 1 as
 * 1 when it reads them.
 */
package msh.app.lib.protector;

import msh.app.lib.AbstractDescDisplayable;
import msh.app.lib.req.desc.iface.IMessageCountProtectionReqDesc;
import msh.app.lib.req.iface.IReqDesc;
import msh.lib.base.IntervalUnitType;
import msh.lib.base.iface.IContext;

public class MessageCountProtectionReqDesc extends AbstractDescDisplayable implements IMessageCountProtectionReqDesc {
    private static final long serialVersionUID = 504396667193091880L;
    
    private boolean active = true;
    private IntervalUnitType per = IntervalUnitType.DAY;
    private int max = 1;
    private int interval = 1;
    
    public MessageCountProtectionReqDesc() {
    }

    /**
     * Copies all four settings from any implementation through the setters, so later changes to
     * either object do not affect the other.
     */
    public MessageCountProtectionReqDesc(IMessageCountProtectionReqDesc oth) {
        this.setActive(oth.isActive());
        this.setPer(oth.getPer());
        this.setMaxValue(oth.getMaxValue());
        this.setIntervalValue(oth.getIntervalValue());
    }
    
    /**
     * Shorthand for an active limit with interval 1, e.g. (5, HOUR) means at most 5 messages per 1
     * HOUR.
     */
    public MessageCountProtectionReqDesc(int max, IntervalUnitType per) {
        this(true, max, 1, per);
    }

    public MessageCountProtectionReqDesc(boolean active, int max, int interval, IntervalUnitType per) {
        this.setMaxValue(max);
        this.setIntervalValue(interval);
        this.setPer(per);
        this.setActive(active);
    }
    
    @Override
    public IMessageCountProtectionReqDesc clone() throws CloneNotSupportedException {
        return new MessageCountProtectionReqDesc(this);
    }
    
    @Override
    public int getMaxValue() {
        return this.max;
    }
    
    @Override
    public void setMaxValue(int value) {
        this.max = value;
    }
    
    @Override
    public IntervalUnitType getPer() {
        return this.per;
    }
    
    @Override
    public void setPer(IntervalUnitType per) {
        this.per = per;
    }
    
    @Override
    public int compareTo(IReqDesc o) {
        if(!(o instanceof IMessageCountProtectionReqDesc)) {
            return 0;
        }
        
        IMessageCountProtectionReqDesc oth = (IMessageCountProtectionReqDesc)o;
        
        if(this.getMaxValue() < oth.getMaxValue()) {
            return -1;
        } else if(this.getMaxValue() > oth.getMaxValue()) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public boolean isActive() {
        return this.active;
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public int getIntervalValue() {
        return this.interval;
    }

    @Override
    public void setIntervalValue(int val) {
        this.interval = val;
    }

    @Override
    public String getDisplayName() {
        return "Messages Count";
    }

    @Override
    public String getDisplayValue(IContext context) {
        return String.format("max %d per %d %s", this.max, this.interval, this.per.toString());
    }
}
