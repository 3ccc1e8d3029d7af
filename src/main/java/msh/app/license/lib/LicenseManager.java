/*
 * Supplies the application's license, read from a JSON license file in the app settings directory
 * and checked by LicenseValidator. getLicense creates a demo license file when none exists. It
 * then reuses the previous result as long as the file's last-modified time matches the one seen at
 * the last read, so the fields license and lastModifiedTime together act as a cache.
 * importLicenseKey and rereadLicense skip that check and parse the file again. A read or
 * validation failure is not thrown to the caller; it produces a license marked invalid.
 */
package msh.app.license.lib;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import msh.app.lib.license.LicenseTarget;
import msh.app.lib.license.LicenseTargetType;
import msh.app.lib.license.LicenseType;
import msh.app.lib.license.iface.ILicense;
import msh.app.license.lib.dto.LicenseDto;
import msh.app.license.lib.service.LicenseIdService;
import msh.lib.base.VersionInfo;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IEnvContext;

@Slf4j
public class LicenseManager {

    /** Default license token. */
    public static final String LICENSE_DEF_TOKEN = "01-DEFA-8CAB";

    /** Application context. */
    protected final IContext context;
    /** Object mapper. */
    private final ObjectMapper objectMapper;
    /** Environmental context. */
    private final IEnvContext envContext;

    /** License id service. */
    private final LicenseIdService licenseIdService;

    /**
     * Result of the last read; null until the first read happens.
     */
    private ILicense license = null;
    /**
     * Last-modified time of the license file at the last read through getLicense; starts at 0.
     */
    private long lastModifiedTime;

    public LicenseManager(IContext context, LicenseIdService licenseIdService) {
        this.context = context;
        // Both collaborators must be registered in the context; orElseThrow raises
        // NoSuchElementException at construction when either one is absent.
        this.objectMapper = Optional.ofNullable(context.get(ObjectMapper.class))
                .map(ObjectMapper.class::cast).orElseThrow();
        this.envContext = Optional.ofNullable(context.get(IEnvContext.class))
                .map(IEnvContext.class::cast).orElseThrow();

        this.licenseIdService = licenseIdService;
    }

    public ILicense getLicense() {
        var licenseFile = getLicenseFile();
        if (!licenseFile.exists()) {
            log.info("License file not present, creating demo license key...");
            createDemoLicenseKey();
        }

        // Only the timestamp is compared, so a replaced file that keeps the same modification time
        // is not read again.
        var lmt = licenseFile.lastModified();
        if (lmt == lastModifiedTime) {
            return license;
        }
        lastModifiedTime = lmt;

        license = readLicense(licenseFile);
        return license;
    }

    private File getLicenseFile() {
        return Paths.get(envContext.getAppSettingsDirPath(),
                envContext.getAppLicenseFileName()).toFile();
    }

    public String getLicenseId() {
        return licenseIdService.getLicenseId();
    }

    private ILicense readLicense(File licenseFile) {
        log.info("Reading license file...");
        log.info(String.format("File path: %s", licenseFile.getAbsolutePath()));
        License readLicense = new License();
        try {
            var licenseDto = objectMapper.readValue(licenseFile, LicenseDto.class);
            String licenseId = getLicenseId();
            log.info("License id: '{}'", licenseId);
            var licenseChecksumService = new LicenseChecksumService();
            var licenseValidator = new LicenseValidator(context, licenseDto,
                    licenseId, licenseChecksumService);
            // The cast relies on the validator returning the License built by
            // LicenseMapper.fromDto.
            readLicense = (License) licenseValidator.proceed();
            log.info("License key successfully read.");
        }
        catch (Exception e) {
            // Any failure, from JSON parsing to a validator throwing, yields a License whose other
            // fields keep their no-arg defaults and whose status is invalid.
            var licenseValid = new LicenseValid(false,
                    "Cannot read license key. File probably corrupted.");
            readLicense.setLicenseValid(licenseValid);
            log.error(e.getMessage(), e);
            log.warn("Cannot read license key. File probably corrupted.");
        }
        return readLicense;
    }

    public ILicense rereadLicense() {
        var licenseFile = getLicenseFile();
        // Does not update lastModifiedTime, so a later getLicense call reads the file once more if
        // its timestamp differs from the stored one.
        license = readLicense(licenseFile);
        return license;
    }

    public ILicense importLicenseKey(byte[] content) throws IOException {
        // Overwrites any existing license file with the bytes exactly as given; I/O errors reach
        // the caller, unlike in writeLicense.
        Files.createDirectories(Paths.get(envContext.getAppSettingsDirPath()));
        Files.write(getLicenseFile().toPath(), content);
        return rereadLicense();
    }

    private void createDemoLicenseKey() {
        // Demo key: LocalDate.MAX means no practical expiry, and the version limit is the next
        // major release (app version 3.x gives 4.0.0); licensedTo and checksum are empty.
        var demoLicenseDto = new LicenseDto(
                LicenseType.DEMO,
                LocalDate.MAX,
                envContext.getAppID(),
                licenseIdService.getLicenseId(),
                "",
                new LicenseTarget(LicenseTargetType.SERVER, 0),
                new VersionInfo(
                        envContext.getAppVersion().getMajor() + 1, 0, 0),
                "");

        writeLicense(demoLicenseDto);
    }

    private void writeLicense(LicenseDto licenseDto) {
        try {
            Files.createDirectories(Paths.get(envContext.getAppSettingsDirPath()));
            // Write failures are only logged, not thrown.
            objectMapper.writeValue(getLicenseFile(), licenseDto);
        }
        catch (IOException e) {
            log.error(e.getMessage(), e);
        }
    }

    public void writeLicenseId(String licenseId) {
        // A null or empty id is ignored, and the stored id stays unchanged.
        if (!Strings.isNullOrEmpty(licenseId)) {
            licenseIdService.writeLicenseId(licenseId);
        }
    }

}
