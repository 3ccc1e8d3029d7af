/*
 * Holds an attachment count and a comparison type for the attachment-count requirement. The copy
 * constructor backs clone, and both fields feed the display text.
 */
package msh.app.lib.req.desc;

import msh.app.lib.AbstractDescDisplayable;
import msh.app.lib.ComparisonType;
import msh.app.lib.req.desc.iface.IAttachCountReqDesc;
import msh.app.lib.req.iface.IReqDesc;
import msh.lib.base.iface.IContext;

public class AttachCountReqDesc extends AbstractDescDisplayable  implements IAttachCountReqDesc {

    private static final long serialVersionUID = -5480566790917711751L;

    private int count;
    
    /**
     * Null after the no-arg constructor and must be set before getDisplayValue, which calls
     * toStringFull on it.
     */
    private ComparisonType type;
    
    public AttachCountReqDesc() {    
    }
    
    public AttachCountReqDesc(IAttachCountReqDesc oth) {
        this.count = oth.getCount();
        this.type = oth.getCmpType();
    }
    
    public AttachCountReqDesc(int count, ComparisonType type) {
        this.count = count;
        this.type = type;
    }
    
    @Override
    public IAttachCountReqDesc clone() throws CloneNotSupportedException {
        return new AttachCountReqDesc(this);
    }

    /**
     * Always 0, so descriptors of this type impose no order.
     */
    @Override
    public int compareTo(IReqDesc o) {     
        return 0;
    }
    
    @Override
    public int getCount() {
        return count;
    }
    
    public void setCount(int count) {
        this.count = count;
    }
    
    @Override
    public ComparisonType getCmpType() {
        return type;
    }

    public void setCmpType(ComparisonType type) {
        this.type = type;
    }

    @Override
    public String getDisplayName() {
        return "Attachments Count";
    }
    
    @Override
    public String getDisplayValue(IContext context) {
        // For a count of 3 the text is "Is [" followed by the comparison's full text, then "]
        // [3]".
        return String.format("Is [%s] [%d]", type.toStringFull(), count);
    }
    

}
