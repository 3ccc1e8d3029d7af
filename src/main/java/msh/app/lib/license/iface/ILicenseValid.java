package msh.app.lib.license.iface;

import java.io.Serializable;

/**
 * Whether a license is valid, and why not when it isn't.
 */
public interface ILicenseValid extends Serializable {

    boolean getValue();

    /**
     * Never null when the license is not valid.
     */
    String getReason();
}
