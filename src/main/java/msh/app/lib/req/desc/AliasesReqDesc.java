/*
 * Requirement descriptor holding a single flag that is off by default. clone goes through the copy
 * constructor, and compareTo treats every pair of descriptors as equal.
 */
package msh.app.lib.req.desc;

import msh.app.lib.req.iface.IReqDesc;

public class AliasesReqDesc implements IReqDesc {
    private static final long serialVersionUID = 7791760159743868708L;
    private boolean enable = false;
    
    public AliasesReqDesc() {}
    
    /**
     * Copies only the flag. A null argument throws NullPointerException.
     */
    public AliasesReqDesc(AliasesReqDesc oth) {
        this.enable = oth.isEnable();
    }

    @Override
    public int compareTo(IReqDesc arg0) {      
        return 0;
    }

    @Override
    public AliasesReqDesc clone() throws CloneNotSupportedException {
        return new AliasesReqDesc(this);
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

}
