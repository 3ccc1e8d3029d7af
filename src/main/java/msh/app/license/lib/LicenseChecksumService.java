package msh.app.license.lib;

import lombok.extern.slf4j.Slf4j;

import msh.app.license.lib.dto.LicenseDto;

/**
 * Checks the digital signature of a license key. The signature key and algorithm are not part of
 * this build, so no signature can be verified: every key counts as unsigned. Never throws; it is
 * also called for the demo license, whose checksum is empty.
 */
@Slf4j
public class LicenseChecksumService {

    public boolean validateChecksum(LicenseDto licenseDto) {
        log.warn("License signature verification is not available in this build.");
        return false;
    }

}
