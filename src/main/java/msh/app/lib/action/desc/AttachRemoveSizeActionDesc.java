/*
 * Describes an action that removes attachments by size, holding a numeric limit, its unit and the
 * comparison applied to it. clone goes through the copy constructor, which passes all three fields
 * to the full constructor, and getDisplayValue renders them as one line.
 */
package msh.app.lib.action.desc;

import msh.app.lib.ComparisonType;
import msh.app.lib.SizeUnit;
import msh.app.lib.req.iface.IDescDisplayable;
import msh.lib.base.iface.IContext;

public class AttachRemoveSizeActionDesc extends ActionDescAdapter implements IDescDisplayable {

    /**
     * serial version uid
     */
    private static final long serialVersionUID = -6670965583937701383L;
    private long value;
    private SizeUnit unit;
    private ComparisonType cmp; 
    
    /**
     * Leaves unit and cmp null and value zero, so unit and cmp must be set before getDisplayValue
     * is called.
     */
    public AttachRemoveSizeActionDesc() {
    }
    
    public AttachRemoveSizeActionDesc(AttachRemoveSizeActionDesc oth) {
        this(oth.value, oth.unit, oth.cmp);
    }

    public AttachRemoveSizeActionDesc(long value, SizeUnit unit, ComparisonType cmp) {
        this.value = value;
        this.unit = unit;
        this.cmp = cmp;
    }

    @Override
    public AttachRemoveSizeActionDesc clone() throws CloneNotSupportedException {
        return new AttachRemoveSizeActionDesc(this);
    }
    
	public SizeUnit getUnit() {
		return unit;
	}

	public void setUnit(SizeUnit unit) {
		this.unit = unit;
	}

	public ComparisonType getCmp() {
		return cmp;
	}

	public void setCmp(ComparisonType cmp) {
		this.cmp = cmp;
	}

	@Override
    public String getActionName() {
        return "Remove Attachments By Size";
    }
    
    public long getSize() {
        return this.value;
    }
    
    public void setSize(long value) {
        this.value = value;
    }

    @Override
    public String getDisplayName() {
        return this.getActionName();
    }

    @Override
    public String getDisplayValue(IContext context) {
        // Gives the comparison's full text, then the number, then the unit; with value 10 the
        // middle part reads 10. It throws if cmp or unit is null, since methods are called on
        // both.
        return String.format("%s %d %s", this.cmp.toStringFull(), this.value, this.unit.toString());
    }
}
