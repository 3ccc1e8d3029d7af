/*
 * Holds a message size requirement as a value, a size unit and a comparison type, defaulting to
 * 100 KB with GE when built by the empty constructor. The copy constructor, which clone also uses,
 * copies the three fields. compareTo orders size descriptions by their sizes after converting them
 * to a common scale. The display methods give a fixed name and a text built from the comparison,
 * the value and the unit.
 */
package msh.app.lib.req.desc;

import msh.app.lib.AbstractDescDisplayable;
import msh.app.lib.ComparisonType;
import msh.app.lib.SizeUnit;
import msh.app.lib.helpers.CommonHelper;
import msh.app.lib.req.desc.iface.IMessageSizeReqDesc;
import msh.app.lib.req.iface.IReqDesc;
import msh.lib.base.iface.IContext;

/**
 * Description of message size requirement.
 */
public class MessageSizeReqDesc extends AbstractDescDisplayable implements IMessageSizeReqDesc {

    private static final long serialVersionUID = 5887377122921591960L;

    // initialize values by default
    private long value = 100;
    private ComparisonType cmp = ComparisonType.GE;
    private SizeUnit unit = SizeUnit.KB;

    public MessageSizeReqDesc() {
        // empty ctor
    }

    /**
     * Copy ctor.
     * @param oth Other object.
     */
    public MessageSizeReqDesc(IMessageSizeReqDesc oth) {
        // Reads through the interface getters, so a copy can be made from any IMessageSizeReqDesc
        // implementation, not only this class.
        this.value = oth.getValue();
        this.cmp = oth.getCmpType();
        this.unit = oth.getSizeUnit();
    }

    /**
     * Initialize object with provided values.
     * @param value Value to compare.
     * @param unit Size unit.
     * @param cmp Comparision type.
     */
    public MessageSizeReqDesc(long value, SizeUnit unit, ComparisonType cmp) {
        this.value = value;
        this.unit = unit;
        this.cmp = cmp;
    }

    @Override
    public IMessageSizeReqDesc clone() throws CloneNotSupportedException {
        return new MessageSizeReqDesc(this);
    }

    @Override
    public int compareTo(IReqDesc o) {
        // Descriptions of any other kind compare as equal (0), so they are never ordered before or
        // after size requirements.
        if (!(o instanceof IMessageSizeReqDesc)) {
            return 0;
        }

        var oth = (IMessageSizeReqDesc) o;

        // Both sides go through the same helper with their own unit, so values given in different
        // units are compared on one scale; the comparison type takes no part in the ordering.
        long othBytes = CommonHelper.recalculateBytes(oth.getValue(), oth.getSizeUnit());
        long thisBytes = CommonHelper.recalculateBytes(this.value, this.unit);

        if (thisBytes < othBytes) {
            return -1;
        }

        if (thisBytes > othBytes) {
            return 1;
        }

        return 0;
    }

    @Override
    public long getValue() {
        return this.value;
    }

    @Override
    public SizeUnit getSizeUnit() {
        return this.unit;
    }

    @Override
    public ComparisonType getCmpType() {
        return this.cmp;
    }

    @Override
    public String getDisplayName() {
        return "Message Size";
    }

    @Override
    public String getDisplayValue(IContext context) {
        // With the defaults the bracketed value part reads 100 followed by the unit's string form,
        // after the comparison's full text.
        return String.format("Is [%s] [%d %s]", cmp.toStringFull(), value, unit.toString());
    }
}
