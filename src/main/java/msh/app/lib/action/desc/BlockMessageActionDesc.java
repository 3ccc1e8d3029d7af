/*
 * Describes an action that blocks a message with a given milter handler status. The status field
 * defaults to DISCARD, but both constructors overwrite it. getDisplayValue shows the status type,
 * adding the codes and the message when the type is CUSTOM.
 */
package msh.app.lib.action.desc;

import msh.app.lib.MilterHandlerStatus;
import msh.app.lib.iface.MilterHandlerStatusType;
import msh.app.lib.req.iface.IDescDisplayable;
import msh.lib.base.iface.IContext;

public class BlockMessageActionDesc extends ActionDescAdapter implements IDescDisplayable {
   

	public BlockMessageActionDesc(MilterHandlerStatus s) {
		this.status = s;
	}
	
	public BlockMessageActionDesc(BlockMessageActionDesc oth) {
	    this.status = oth.getMilterHandlerStatus();
	}

    @Override
    public BlockMessageActionDesc clone() throws CloneNotSupportedException {
        return new BlockMessageActionDesc(this);
    }

	@Override
	public String getActionName() {
		return "block message";
	}
	
	public MilterHandlerStatus getMilterHandlerStatus() {
		return this.status;
	}
	
	public void setMilterHandlerStatus(MilterHandlerStatus s) {
		this.status = s;
	}

    @Override
    public String getDisplayName() {
        return "Block Message";
    }

    /**
     * For any type other than CUSTOM the result is the type's text alone. For CUSTOM it is rebuilt
     * from getRCode, getXCode and getMessage. A null status throws here.
     */
    @Override
    public String getDisplayValue(IContext context) {
        String result = String.format("%s", this.status.getType() .toString()); 
        if (MilterHandlerStatusType.CUSTOM.equals(this.status.getType())) {
            result = "Custom, Response: %s, Status: %s, Message: %s".formatted(this.status.getRCode(), this.status.getXCode(), this.status.getMessage());
        }
        return result;
    }
    
    /**
     * generated serial version uid
     */
    private static final long serialVersionUID = 1008703487489461198L;
    private MilterHandlerStatus status = MilterHandlerStatus.DISCARD; 
}
