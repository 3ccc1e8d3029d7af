/*
 * Round-trips settings through SettingsExporter and SettingsImporter: three sections of the full
 * sample are exported to a zip, read back and compared, as trees, with fresh settings that hold
 * only those sections and the export version. A zip without the manifest entry is refused with an
 * IOException naming the manifest file.
 */
package msh.app.lib.settings.transfer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import msh.app.lib.settings.PostfixMilterSettings;
import msh.app.lib.settings.SettingsSamples;
import msh.lib.base.VersionInfo;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsTransferTest {

    @TempDir
    Path dir;

    @Test
    void exportedSectionsImportBackAndOthersKeepDefaults() throws Exception {
        PostfixMilterSettings settings = SettingsSamples.full();
        var sections = EnumSet.of(SettingsSection.POLICY_RULES, SettingsSection.TEMPLATES, SettingsSection.DIRECTORY_SERVICE);
        File zip = dir.resolve("export.zip").toFile();

        new SettingsExporter().export(settings, sections, "3.0.0", zip);
        SettingsImportResult result = new SettingsImporter().read(zip);

        assertEquals(sections, result.manifest().sections());
        assertEquals("3.0.0", result.manifest().applicationVersion());
        PostfixMilterSettings expected = new PostfixMilterSettings();
        // The expected settings start from defaults, and each exported section is copied in, so
        // the sections left out must keep their defaults after import.
        sections.forEach(section -> section.copy(settings, expected));
        // The version read back is the one given to export, not the version in the sample.
        expected.setVersion(new VersionInfo("3.0.0"));
        assertEquals(SettingsSamples.tree(expected), SettingsSamples.tree(result.settings()));
    }

    @Test
    void archiveWithoutManifestIsRefused() throws Exception {
        File zip = dir.resolve("other.zip").toFile();
        try (var out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The zip has a settings entry under the exporter's own name but no manifest, so only
            // the missing manifest makes it fail.
            out.putNextEntry(new ZipEntry(SettingsExporter.SETTINGS_ENTRY));
            out.write("<msh-postfix-milter/>".getBytes());
            out.closeEntry();
        }
        IOException ex = assertThrows(IOException.class, () -> new SettingsImporter().read(zip));
        assertTrue(ex.getMessage().contains(SettingsTransferManifest.FILE_NAME));
    }
}
