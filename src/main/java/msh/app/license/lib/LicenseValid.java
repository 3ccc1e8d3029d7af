package msh.app.license.lib;

import java.io.Serial;

import lombok.Getter;

import msh.app.lib.license.iface.ILicenseValid;

/**
 * Result of a license check. A new instance without arguments is not valid: a license counts as
 * valid only once the validators have passed it.
 */
public class LicenseValid implements ILicenseValid {

    @Serial
    private static final long serialVersionUID = -2236127458230410935L;

    private static final String NOT_VALIDATED = "License not validated";

    private final boolean value;
    @Getter
    private final String reason;

    public LicenseValid() {
        this(false, NOT_VALIDATED);
    }

    public LicenseValid(boolean value) {
        this(value, value ? "" : NOT_VALIDATED);
    }

    public LicenseValid(boolean value, String reason) {
        this.value = value;
        this.reason = reason;
    }

    @Override
    public boolean getValue() {
        return value;
    }
}
