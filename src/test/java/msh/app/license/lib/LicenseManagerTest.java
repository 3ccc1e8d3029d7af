/*
 * Runs the licence manager, the licence-id service and the validators against a context whose
 * environment fixes the application id, version 3.0.0, a temporary settings directory, the licence
 * file name and the current date. A Jackson mapper with java.time support is shared by the manager
 * and by key(). setUp rebuilds every object before each test. key() builds a LicenseDto for this
 * installation's licence id, and importKey serializes it to JSON bytes for importLicenseKey, so
 * the manager's reading and checking are what is exercised.
 */
package msh.app.license.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import msh.app.lib.license.LicenseTarget;
import msh.app.lib.license.LicenseTargetType;
import msh.app.lib.license.LicenseType;
import msh.app.lib.license.iface.ILicense;
import msh.app.license.lib.dto.LicenseDto;
import msh.app.license.lib.id.LicenseIdGenerator;
import msh.app.license.lib.service.LicenseIdService;
import msh.app.license.lib.validators.ExpiryDateValidator;
import msh.app.license.lib.validators.LicenseIdValidator;
import msh.lib.base.ContextAdapter;
import msh.lib.base.EnvContextAdapter;
import msh.lib.base.VersionInfo;
import msh.lib.base.iface.IEnvContext;
import msh.lib.base.iface.IVersionInfo;

/**
 * The licence read, written and checked by the licence manager in a settings directory of its own.
 */
class LicenseManagerTest {

    static final String APP_ID = "test-app";
    /**
     * Returned by the environment as the current date, so expiry checks do not follow the real
     * clock.
     */
    static final LocalDate TODAY = LocalDate.of(2025, 6, 1);

    @TempDir
    Path settingsDir;

    ContextAdapter context;
    ObjectMapper objectMapper;
    LicenseIdService licenseIdService;
    LicenseManager licenseManager;

    @BeforeEach
    void setUp() {
        IEnvContext env = new EnvContextAdapter() {
            @Override
            public String getAppID() {
                return APP_ID;
            }

            @Override
            public IVersionInfo getAppVersion() {
                return new VersionInfo(3, 0, 0);
            }

            @Override
            public String getAppSettingsDirPath() {
                return settingsDir.toString();
            }

            @Override
            public String getAppLicenseFileName() {
                return "license.key";
            }

            @Override
            public LocalDate getCurrentLocalDate() {
                return TODAY;
            }
        };
        // JavaTimeModule lets the mapper write and read the LocalDate fields of LicenseDto.
        objectMapper = new ObjectMapper().registerModule(new JavaTimeModule());
        context = new ContextAdapter();
        context.put(IEnvContext.class, env);
        context.put(ObjectMapper.class, objectMapper);
        // The manager and key() share this service, so keys carry the licence id the manager
        // expects.
        licenseIdService = new LicenseIdService(context, new LicenseIdGenerator());
        licenseManager = new LicenseManager(context, licenseIdService);
    }

    /**
     * Only type, application and version limit vary. Expiry lies years after TODAY, the target is
     * SERVER 0 and the last string argument is empty.
     */
    LicenseDto key(LicenseType type, String applicationId, String versionLimit) {
        return new LicenseDto(type, LocalDate.of(2030, 1, 1), applicationId, licenseIdService.getLicenseId(),
                "Someone", new LicenseTarget(LicenseTargetType.SERVER, 0), new VersionInfo(versionLimit), "");
    }

    ILicense importKey(LicenseDto key) throws Exception {
        return licenseManager.importLicenseKey(objectMapper.writeValueAsBytes(key));
    }

    @Test
    void firstStartWritesTheDemoLicenseAndReadsItBackAsValid() {
        // No licence file exists yet, so this first call writes the demo licence that the next
        // line finds.
        ILicense license = licenseManager.getLicense();

        assertTrue(Files.exists(settingsDir.resolve("license.key")));
        assertEquals(LicenseType.DEMO, license.getLicenseType());
        assertTrue(license.getLicenseValid().getValue());
        assertEquals(APP_ID, license.getApplicationId());
        // The environment reports version 3, and the demo licence's limit has major 4, one above.
        assertEquals(4, license.getVersionLimit().getMajor());
        assertEquals(licenseIdService.getLicenseId(), license.getLicenseId());
    }

    @Test
    void importedKeysAreRefusedWithTheirReason() throws Exception {
        // a key made up here has no valid signature, whatever it says
        ILicense full = importKey(key(LicenseType.FULL, APP_ID, "4.0.0"));
        // Signature failure is reported for the FULL key, even though application and version
        // would pass.
        assertFalse(full.getLicenseValid().getValue());
        assertEquals("Digital signature check failed.", full.getLicenseValid().getReason());

        // the demo type needs no signature, so the later checks speak
        assertEquals("Application does not match",
                importKey(key(LicenseType.DEMO, "other-app", "4.0.0")).getLicenseValid().getReason());
        // A limit of 3.0.0, equal to the application's version, is refused. The limit 0.0.0 on the
        // next line passes every check.
        assertEquals("Version limit does not match",
                importKey(key(LicenseType.DEMO, APP_ID, "3.0.0")).getLicenseValid().getReason());
        assertTrue(importKey(key(LicenseType.DEMO, APP_ID, "0.0.0")).getLicenseValid().getValue());

        // Bytes that are not a serialized licence come back as a licence whose validity carries
        // the read failure, not as an exception.
        ILicense corrupted = licenseManager.importLicenseKey("not a licence".getBytes(StandardCharsets.UTF_8));
        assertEquals("Cannot read license key. File probably corrupted.", corrupted.getLicenseValid().getReason());
    }

    @Test
    void expiryAndLicenceIdChecksGiveTheirReason() {
        LicenseDto trial = key(LicenseType.TRIAL, APP_ID, "4.0.0");
        // get() returns null when the check passes; a result object carries the reason when it
        // fails.
        assertEquals(null, new ExpiryDateValidator(context, trial).get());
        // One day before TODAY, the fixed current date, counts as expired.
        trial.setExpiryDate(TODAY.minusDays(1));
        assertEquals("License expired", new ExpiryDateValidator(context, trial).get().getReason());

        assertEquals(null, new LicenseIdValidator(licenseIdService.getLicenseId(), trial).get());
        // Any id other than the service's is refused, even one shaped like a real id.
        assertEquals("License id does not match", new LicenseIdValidator("AA-BBBB-CCCC", trial).get().getReason());
    }

    @Test
    void licenceIdIsStable() {
        String id = licenseIdService.getLicenseId();

        // Three groups of 2, 4 and 4 characters, each from A–Z and 2–7.
        assertTrue(id.matches("[A-Z2-7]{2}-[A-Z2-7]{4}-[A-Z2-7]{4}"), id);
        assertEquals(id, licenseIdService.getLicenseId());
        // A second service built over the same context returns the same id.
        assertEquals(id, new LicenseIdService(context, new LicenseIdGenerator()).getLicenseId());
    }
}
