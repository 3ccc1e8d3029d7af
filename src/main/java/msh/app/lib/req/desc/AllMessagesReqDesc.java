/*
 * Descriptor with no settings. clone returns a fresh instance, compareTo reports equality with any
 * descriptor, and it displays as "All messages" with an empty value.
 */
package msh.app.lib.req.desc;

import msh.app.lib.AbstractDescDisplayable;
import msh.app.lib.req.desc.iface.IAllMessagesReqDesc;
import msh.app.lib.req.iface.IReqDesc;
import msh.lib.base.iface.IContext;

public class AllMessagesReqDesc extends AbstractDescDisplayable implements IAllMessagesReqDesc {

    private static final long serialVersionUID = 8238528386883737895L;

    @Override
    public IAllMessagesReqDesc clone() throws CloneNotSupportedException {
        return new AllMessagesReqDesc();
    }

    @Override
    public int compareTo(IReqDesc o) {
        // Both paths return 0, so this descriptor compares equal to every other descriptor,
        // whatever its type.
        if(!(o instanceof IAllMessagesReqDesc)) return 0;
        return 0;
    }

    @Override
    public String getDisplayName() {
        return "All messages";
    }

    @Override
    public String getDisplayValue(IContext context) {
        return "";
    }
    
    @Override
    public boolean isEditable() {
        return true;
    }
}
