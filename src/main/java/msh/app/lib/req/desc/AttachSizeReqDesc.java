/*
 * Describes an attachment-size requirement: whether any or all attachments must qualify, a size
 * with its unit, and a comparison type. The copy constructor copies all four fields and backs
 * clone. After the no-arg constructor every field is null or zero, and getDisplayValue
 * dereferences the three enum fields, so they must be set before it is called.
 */
package msh.app.lib.req.desc;

import msh.app.lib.AbstractDescDisplayable;
import msh.app.lib.AnyOrAllType;
import msh.app.lib.ComparisonType;
import msh.app.lib.SizeUnit;
import msh.app.lib.req.desc.iface.IAttachSizeReqDesc;
import msh.app.lib.req.iface.IReqDesc;
import msh.lib.base.iface.IContext;

public class AttachSizeReqDesc extends AbstractDescDisplayable implements IAttachSizeReqDesc {

    private static final long serialVersionUID = -5480566790917711751L;

    private AnyOrAllType type;

    /**
     * Counted in sizeUnit, as the display text pairs the two. No conversion happens in this class.
     */
    private long size;

    private SizeUnit sizeUnit;

    private ComparisonType cmpType;

    public AttachSizeReqDesc() {
    }

    public AttachSizeReqDesc(IAttachSizeReqDesc oth) {
        this.type = oth.getType();
        this.size = oth.getSize();
        this.sizeUnit = oth.getSizeUnit();
        this.cmpType = oth.getCmpType();
    }

    public AttachSizeReqDesc(AnyOrAllType type, long value, SizeUnit unit, ComparisonType cmp) {
        this.type = type;
        this.size = value;
        this.sizeUnit = unit;
        this.cmpType = cmp;
    }

    @Override
    public IAttachSizeReqDesc clone() throws CloneNotSupportedException {
        return new AttachSizeReqDesc(this);
    }

    /**
     * Always 0, so descriptors of this type impose no order.
     */
    @Override
    public int compareTo(IReqDesc o) {
        return 0;
    }

    @Override
    public AnyOrAllType getType() {
        return type;
    }

    public void setType(AnyOrAllType type) {
        this.type = type;
    }

    @Override
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public SizeUnit getSizeUnit() {
        return sizeUnit;
    }

    public void setSizeUnit(SizeUnit sizeUnit) {
        this.sizeUnit = sizeUnit;
    }

    @Override
    public ComparisonType getCmpType() {
        return cmpType;
    }

    public void setCmpType(ComparisonType cmpType) {
        this.cmpType = cmpType;
    }

    @Override
    public String getDisplayName() {
        return "Attachment Size";
    }

    @Override
    public String getDisplayValue(IContext context) {
        // With size 5 the second line reads "When [" followed by the comparison's full text, then
        // "] [5 ", the unit's text and "]".
        return String.format("Match [%s] attachment(s)<br>When [%s] [%d %s]",
                type.toString(), 
                cmpType.toStringFull(), 
                size, 
                sizeUnit.toString());
    }

}
