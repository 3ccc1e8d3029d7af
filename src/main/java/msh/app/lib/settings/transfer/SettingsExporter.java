/*
 * Packs the chosen settings sections into a zip archive. The selected sections are copied into a
 * fresh settings object, and ServerSettingsWriter writes it as settings.xml into a temporary
 * directory, with templates, attachments and users subdirectories beside it. A manifest is then
 * added and every regular file is zipped. Finally the temporary directory is deleted.
 * SettingsImporter reads archives back using the public entry-name constants defined here.
 */
package msh.app.lib.settings.transfer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lombok.extern.slf4j.Slf4j;

import msh.app.lib.settings.IPostfixMilterSettings;
import msh.app.lib.settings.PostfixMilterSettings;
import msh.app.lib.settings.ServerSettingsWriter;
import msh.lib.base.helpers.FsUtils;

/**
 * Builds a settings archive (zip) containing the selected configuration sections
 */
@Slf4j
public class SettingsExporter {

    /**
     * SettingsImporter resolves these same names after extraction, so changing one here means
     * archives written with the new name no longer line up with what the importer looks for.
     */
    public static final String SETTINGS_ENTRY = "settings.xml";
    public static final String TEMPLATES_DIR = "templates";
    public static final String ATTACHMENTS_DIR = "attachments";
    public static final String USERS_DIR = "users";

    public void export(IPostfixMilterSettings settings, Set<SettingsSection> sections,
                       String applicationVersion, File targetZip) throws Exception {

        Path workDir = Files.createTempDirectory("msh-settings-export");
        try {
            // Only sections in the set are copied; every other part keeps whatever a new
            // PostfixMilterSettings holds. An empty set yields a settings object with nothing
            // copied into it.
            PostfixMilterSettings filtered = filterSections(settings, sections);
            new ServerSettingsWriter(workDir.resolve(SETTINGS_ENTRY).toFile())
                    .proceed(
                            filtered,
                            applicationVersion,
                            workDir.resolve(TEMPLATES_DIR).toString(),
                            workDir.resolve(ATTACHMENTS_DIR).toString(),
                            workDir.resolve(USERS_DIR)
                    );

            // The manifest must be written before zipping so that it lands in the archive;
            // SettingsImporter rejects archives without it.
            writeManifest(workDir, applicationVersion, sections);
            zipDirectory(workDir, targetZip);

            log.info("Settings exported to '{}', sections: {}", targetZip, sections);
        } finally {
            // Runs whether writing or zipping succeeded, so the temporary directory never outlives
            // the call; a partly written targetZip is left as is.
            FsUtils.deleteRecursive(workDir.toFile());
        }
    }

    private PostfixMilterSettings filterSections(IPostfixMilterSettings source,
                                                 Set<SettingsSection> sections) {
        PostfixMilterSettings filtered = new PostfixMilterSettings();
        sections.forEach(section -> section.copy(source, filtered));
        return filtered;
    }

    private void writeManifest(Path workDir, String applicationVersion,
                               Set<SettingsSection> sections) throws IOException {
        SettingsTransferManifest manifest = new SettingsTransferManifest(
                applicationVersion,
                LocalDateTime.now().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME),
                sections
        );
        try (OutputStream outputStream = Files.newOutputStream(workDir.resolve(SettingsTransferManifest.FILE_NAME))) {
            manifest.store(outputStream);
        }
    }

    private void zipDirectory(Path workDir, File targetZip) throws IOException {
        // Files.newOutputStream with no options creates targetZip or truncates an existing one.
        try (ZipOutputStream zipStream = new ZipOutputStream(Files.newOutputStream(targetZip.toPath()));
             Stream<Path> files = Files.walk(workDir)) {

            List<Path> regularFiles = files.filter(Files::isRegularFile).toList();
            for (Path file : regularFiles) {
                // Entry names are relative to workDir with '/' as separator, as zip requires; on
                // Windows "templates\a.html" becomes "templates/a.html". Only regular files are
                // added, so empty directories do not appear in the archive.
                zipStream.putNextEntry(new ZipEntry(workDir.relativize(file).toString().replace(File.separatorChar, '/')));
                Files.copy(file, zipStream);
                zipStream.closeEntry();
            }
        }
    }

}
