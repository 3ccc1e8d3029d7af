/*
 * Turns a parsed license DTO into a License and decides its validity by checking, in order, the
 * checksum, application id, expiry date, version limit and license id. Each check is a Supplier
 * that yields null when it passes, or an ILicenseValid describing the failure. The stream is lazy
 * and findFirst short-circuits, so checks after the first failure are never invoked.
 */
package msh.app.license.lib;

import java.util.LinkedList;
import java.util.Objects;
import java.util.function.Supplier;

import msh.app.lib.license.iface.ILicense;
import msh.app.lib.license.iface.ILicenseValid;
import msh.app.license.lib.dto.LicenseDto;
import msh.app.license.lib.dto.LicenseMapper;
import msh.app.license.lib.validators.ApplicationIdValidator;
import msh.app.license.lib.validators.ChecksumValidator;
import msh.app.license.lib.validators.ExpiryDateValidator;
import msh.app.license.lib.validators.LicenseIdValidator;
import msh.app.license.lib.validators.VersionLimitValidator;
import msh.lib.base.iface.IContext;

public class LicenseValidator {

    private final IContext context;
    private final LicenseDto licenseDto;
    private final LicenseChecksumService licenseChecksumService;
    private final String licenseId;

    public LicenseValidator(IContext context, LicenseDto licenseDto,
            String licenseId, LicenseChecksumService licenseChecksumService) {
        this.licenseDto = licenseDto;
        this.licenseChecksumService = licenseChecksumService;
        this.context = context;
        this.licenseId = licenseId;
    }

    public ILicense proceed() {

        // List order sets precedence: when there are several problems, only the earliest one is
        // reported, so a checksum mismatch hides every other result.
        var validators = new LinkedList<Supplier<ILicenseValid>>();

        validators.add(new ChecksumValidator(
                licenseDto, licenseChecksumService));
        validators.add(new ApplicationIdValidator(context, licenseDto));
        validators.add(new ExpiryDateValidator(context, licenseDto));
        validators.add(new VersionLimitValidator(context, licenseDto));
        validators.add(new LicenseIdValidator(licenseId, licenseDto));

        // The default LicenseValid that the mapper sets is replaced below.
        License license = LicenseMapper.fromDto(licenseDto);
        // the first validator reporting a problem decides; otherwise the license is valid
        ILicenseValid licenseIsValid = validators.stream().map(Supplier::get)
                .filter(Objects::nonNull).findFirst()
                .orElse(new LicenseValid(true));

        license.setLicenseValid(licenseIsValid);

        return license;
    }

}
