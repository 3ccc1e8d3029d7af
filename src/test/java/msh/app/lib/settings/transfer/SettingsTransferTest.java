package msh.app.lib.settings.transfer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import msh.app.lib.settings.IPostfixMilterSettings;
import msh.app.lib.settings.PostfixMilterSettings;
import msh.app.lib.settings.SettingsSamples;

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
        IPostfixMilterSettings imported = result.settings();
        PostfixMilterSettings defaults = new PostfixMilterSettings();
        assertEquals(SettingsSamples.tree(settings.getPolicyRules()), SettingsSamples.tree(imported.getPolicyRules()));
        assertEquals(SettingsSamples.tree(settings.getTemplateDescCollection()), SettingsSamples.tree(imported.getTemplateDescCollection()));
        assertEquals(SettingsSamples.tree(settings.getDirectoryConfig()), SettingsSamples.tree(imported.getDirectoryConfig()));
        assertEquals(SettingsSamples.tree(defaults.getAutoresponderRules()), SettingsSamples.tree(imported.getAutoresponderRules()));
        assertEquals(SettingsSamples.tree(defaults.getAccessControl()), SettingsSamples.tree(imported.getAccessControl()));
        assertEquals(SettingsSamples.tree(defaults.getSignatureSettings()), SettingsSamples.tree(imported.getSignatureSettings()));
    }

    @Test
    void archiveWithoutManifestIsRefused() throws Exception {
        File zip = dir.resolve("other.zip").toFile();
        try (var out = new ZipOutputStream(new java.io.FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry(SettingsExporter.SETTINGS_ENTRY));
            out.write("<msh-postfix-milter/>".getBytes());
            out.closeEntry();
        }
        IOException ex = assertThrows(IOException.class, () -> new SettingsImporter().read(zip));
        assertTrue(ex.getMessage().contains(SettingsTransferManifest.FILE_NAME));
    }
}
