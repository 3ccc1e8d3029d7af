/*
 * Keeps the license id in a license.id file under the app settings directory and serves it back.
 * On first use getLicenseId generates an id and writes it. Otherwise it reads the file's first
 * line and caches that value against the file's last-modified time, so later calls skip the disk
 * read until the timestamp changes. writeLicenseId overwrites the file, and the next read picks up
 * the new timestamp. Construction throws NoSuchElementException if the context holds no
 * IEnvContext.
 */
package msh.app.license.lib.service;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;
import lombok.val;

import msh.app.license.lib.id.LicenseIdGenerator;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IEnvContext;

@Slf4j
public class LicenseIdService {

    private final String FILE_NAME = "license.id";
    private final IEnvContext envContext;
    private final LicenseIdGenerator licenseIdGenerator;

    /**
     * This is the timestamp seen at the last read; the cached licenseId is reused only while the
     * file reports this same value.
     */
    private long lastModifiedTime;
    private String licenseId;

    public LicenseIdService(IContext context, LicenseIdGenerator licenseIdGenerator) {

        this.envContext = Optional
                .ofNullable(context.get(IEnvContext.class))
                .map(IEnvContext.class::cast)
                .orElseThrow();

        this.licenseIdGenerator = licenseIdGenerator;

    }

    public String getLicenseId() {

        val applicationIdFile = Paths.get(
                        envContext.getAppSettingsDirPath(),
                        FILE_NAME)
                .toFile();

        if (!applicationIdFile.exists()) {

            var applicationId = licenseIdGenerator.generate();

            writeApplicationIdFile(applicationIdFile, applicationId);

            // The new id is returned without reading it back and without touching the cache
            // fields, so if the write fails the failure is only logged.
            return applicationId;

        }

        return readApplicationIdFile(applicationIdFile);

    }

    public void writeLicenseId(String licenseId) {

        val applicationIdFile = Paths.get(
                        envContext.getAppSettingsDirPath(),
                        FILE_NAME)
                .toFile();

        writeApplicationIdFile(applicationIdFile, licenseId);

    }

    private void writeApplicationIdFile(File applicationIdFile, String applicationId) {

        try {

            Path parent = applicationIdFile.toPath().getParent();

            if (parent != null) {
                Files.createDirectories(parent);
            }

            // FileWriter replaces any existing content and uses the platform default charset; no
            // newline is written after the id.
            try (FileWriter writer = new FileWriter(applicationIdFile)) {
                writer.write(applicationId);
            }

        } catch (IOException ex) {

            log.error(ex.getMessage(), ex);

        }

    }

    private String readApplicationIdFile(File applicationIdFile) {

        var lastModified = applicationIdFile.lastModified();

        if (lastModified == lastModifiedTime) {
            return licenseId;
        }

        // The timestamp is recorded before reading, so on a read error the earlier cached id is
        // returned and no retry happens until the file changes again.
        lastModifiedTime = lastModified;

        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(applicationIdFile))) {

            // Only the first line is kept, and the value is null when the file is empty.
            licenseId = bufferedReader.readLine();

        } catch (IOException ex) {

            log.error(ex.getMessage(), ex);

        }

        return licenseId;

    }
}
