/*
 * Holds a setting pair: an enabled flag that is on by default and an integer sensitivity that
 * defaults to 9. The copy constructor backs clone. It does not implement IReqDesc, so it cannot be
 * placed in a requirement collection.
 */
package msh.app.lib.req.desc;

import java.io.Serializable;

import msh.lib.base.iface.ICloneable;

public class DisclaimerNoDuplicatesDesc implements Serializable, ICloneable<DisclaimerNoDuplicatesDesc> {

    private static final long serialVersionUID = 3727862113023412465L;
    private boolean enabled = true;
    /**
     * The setters and constructor accept any int, including negative values, with no range check.
     */
    private int sensitivity = 9;

    public DisclaimerNoDuplicatesDesc() {
    }
    
    public DisclaimerNoDuplicatesDesc(DisclaimerNoDuplicatesDesc oth) {
        this.enabled = oth.isEnabled();
        this.sensitivity = oth.getSensitivity();
    }
    
    /**
     * Arguments are in the order enabled, then sensitivity.
     */
    public DisclaimerNoDuplicatesDesc(boolean enabled, int sensitivty) {
        this.enabled = enabled;
        this.sensitivity = sensitivty;
    }

    @Override
    public DisclaimerNoDuplicatesDesc clone() throws CloneNotSupportedException {
        return new DisclaimerNoDuplicatesDesc(this);
    }

    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setSensitivity(int value) {
        this.sensitivity = value;
    }

    public int getSensitivity() {
        return this.sensitivity;
    }
}
