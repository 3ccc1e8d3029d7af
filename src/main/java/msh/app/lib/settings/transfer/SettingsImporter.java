/*
 * Reverses SettingsExporter. It extracts an archive into a temporary directory and requires the
 * manifest to be present. It then parses settings.xml with ServerSettingsReader, using the same
 * templates, attachments and users subdirectory names, and returns the manifest together with the
 * parsed settings. The manifest is read before the settings, so a zip that is not a settings
 * archive fails early with a clear message. The temporary directory is removed in every case.
 */
package msh.app.lib.settings.transfer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import lombok.extern.slf4j.Slf4j;

import msh.app.lib.helpers.BufferedReadFileToString;
import msh.app.lib.settings.ServerSettingsReader;
import msh.lib.base.helpers.FsUtils;

/**
 * Extracts a settings archive into a temporary directory and reads it
 */
@Slf4j
public class SettingsImporter {

    public SettingsImportResult read(File zipFile) throws Exception {
        Path workDir = Files.createTempDirectory("msh-settings-import");
        try {
            unzip(zipFile, workDir);
            SettingsTransferManifest manifest = readManifest(workDir);

            ServerSettingsReader reader = new ServerSettingsReader(workDir.resolve(SettingsExporter.SETTINGS_ENTRY).toFile());
            reader.proceed(
                    new BufferedReadFileToString(),
                    workDir.resolve(SettingsExporter.TEMPLATES_DIR).toString(),
                    workDir.resolve(SettingsExporter.ATTACHMENTS_DIR).toString(),
                    workDir.resolve(SettingsExporter.USERS_DIR)
            );

            log.info("Settings imported from '{}', sections: {}", zipFile, manifest.sections());
            // getResult is only meaningful after proceed has run on the extracted files.
            return new SettingsImportResult(manifest, reader.getResult());
        } finally {
            // Deletes the extracted files even when extraction, manifest reading or parsing
            // throws.
            FsUtils.deleteRecursive(workDir.toFile());
        }
    }

    private void unzip(File zipFile, Path targetDir) throws IOException {
        try (ZipFile zip = new ZipFile(zipFile)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Directory entries are skipped; the parent directories of each file are created
                // on demand instead.
                if (entry.isDirectory()) {
                    continue;
                }
                Path target = resolveSecurely(targetDir, entry.getName());
                Files.createDirectories(target.getParent());
                try (InputStream inputStream = zip.getInputStream(entry)) {
                    // Files.copy without REPLACE_EXISTING throws if two entries resolve to the
                    // same path, such as "a/b" and "a/./b", which aborts the whole import.
                    Files.copy(inputStream, target);
                }
            }
        }
    }

    /**
     * normalize collapses "..", so the entry "../x" against /tmp/w gives /tmp/x, which fails
     * startsWith and raises IOException. An absolute entry name replaces targetDir entirely in
     * resolve and is rejected the same way. Path.startsWith compares whole name elements, so
     * /tmp/w2 does not count as inside /tmp/w.
     */
    public static Path resolveSecurely(Path targetDir, String entryName) throws IOException {
        Path resolved = targetDir.resolve(entryName).normalize();
        if (!resolved.startsWith(targetDir)) {
            throw new IOException("Invalid archive entry path: %s".formatted(entryName));
        }
        return resolved;
    }

    private SettingsTransferManifest readManifest(Path workDir) throws IOException {
        Path manifestPath = workDir.resolve(SettingsTransferManifest.FILE_NAME);
        // A missing manifest is reported before any settings are parsed.
        if (!Files.exists(manifestPath)) {
            throw new IOException("Not a msh settings archive - %s is missing".formatted(SettingsTransferManifest.FILE_NAME));
        }
        try (InputStream inputStream = Files.newInputStream(manifestPath)) {
            return SettingsTransferManifest.load(inputStream);
        }
    }

}
