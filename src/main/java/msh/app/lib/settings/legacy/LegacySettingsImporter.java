/*
 * Reads a legacy product's settings, either from a settings.xml file or from a gzip tar archive
 * that is unpacked into a temporary directory. The legacy root element decides the product. The
 * autoresponder's rules go through LegacyAutoresponderTranslator; for the other products, readable
 * elements are copied unchanged. Both paths fill a fresh target document, which the current
 * RootNode codec then parses. The Result carries the product, the report of what was skipped, the
 * sections found, the parsed settings and the templates, ready for LegacySettingsMerger.
 */
package msh.app.lib.settings.legacy;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import msh.app.lib.helpers.BufferedReadFileToString;
import msh.app.lib.settings.IPostfixMilterSettings;
import msh.app.lib.settings.transfer.SettingsImporter;
import msh.app.lib.settings.transfer.SettingsSection;
import msh.app.lib.settings.xml.RootNode;
import msh.app.lib.templates.Template;
import msh.lib.base.helpers.FsUtils;
import msh.lib.base.helpers.GuidHelper;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Reads the settings of a legacy product: its settings.xml with the templates directory next to
 * it, or a tgz archive of its etc directory.
 *
 * <p>The autoresponder's rules are translated into the current format. The files of the two other
 * products are read as far as their elements are the current ones; the others are reported.</p>
 */
public class LegacySettingsImporter {

    private static final String SETTINGS_FILE = "settings.xml";
    private static final String TEMPLATES_DIR = "templates";
    private static final String VERSION_ATTR = "version";

    /** The elements the current codecs read, by product, for the products without a translator. */
    private static final Map<LegacyProduct, Map<String, SettingsSection>> READABLE = Map.of(
            LegacyProduct.TRAFFIC_POLICY, Map.of(
                    "policy-rules", SettingsSection.POLICY_RULES,
                    "templates", SettingsSection.TEMPLATES),
            LegacyProduct.DISCLAIMER_SIGNATURES, Map.of(
                    "signature-rules", SettingsSection.SIGNATURE_RULES,
                    "disclaimer-rules", SettingsSection.DISCLAIMER_RULES,
                    "templates", SettingsSection.TEMPLATES));

    /**
     * What was read: the settings hold the imported sections, the templates those the rules use.
     */
    public record Result(LegacyProduct product, LegacyImportReport report, Set<SettingsSection> sections,
                         IPostfixMilterSettings settings, List<Template> templates) {
    }

    /**
     * @throws IllegalArgumentException when the file is no settings file of a legacy product
     */
    public Result read(File file) throws Exception {
        // A name ending in .xml, in any case (e.g. "Settings.XML"), is read in place with its
        // siblings. Any other file is treated as a gzip tar, and GZIPInputStream fails with an
        // IOException when it is not one.
        if (file.getName().toLowerCase().endsWith(".xml")) {
            return readSettings(file.toPath());
        }
        // The temporary directory is deleted in the finally block, whether parsing succeeds or
        // throws.
        Path workDir = Files.createTempDirectory("msh-legacy-import");
        try {
            untar(file, workDir);
            try (Stream<Path> files = Files.walk(workDir)) {
                // When the archive holds several settings.xml files, the one with the fewest path
                // segments wins. For example, etc/settings.xml wins over etc/backup/settings.xml.
                Path settings = files.filter(path -> path.getFileName().toString().equals(SETTINGS_FILE))
                        .min(Comparator.comparingInt(Path::getNameCount))
                        .orElseThrow(() -> new IllegalArgumentException(
                                "%s holds no %s".formatted(file.getName(), SETTINGS_FILE)));
                // This is read inside the try because readSettings resolves the templates,
                // attachments and users directories next to the settings file, and the finally
                // block deletes them.
                return readSettings(settings);
            }
        } finally {
            FsUtils.deleteRecursive(workDir.toFile());
        }
    }

    private Result readSettings(Path settingsFile) throws Exception {
        DocumentBuilderFactory legacyFactory = DocumentBuilderFactory.newInstance();
        // These three features stop the parser from fetching external entities or an external DTD
        // named in the legacy file.
        legacyFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        legacyFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        legacyFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Element legacyRoot = legacyFactory.newDocumentBuilder()
                .parse(settingsFile.toFile()).getDocumentElement();
        // A root element that LegacyProduct does not recognise ends the import with
        // IllegalArgumentException, before anything is written.
        LegacyProduct product = LegacyProduct.of(legacyRoot).orElseThrow(() -> new IllegalArgumentException(
                "<%s> does not open the settings of any application that can be imported here"
                        .formatted(legacyRoot.getNodeName())));

        LegacyImportReport report = new LegacyImportReport(product, legacyRoot.getAttribute(VERSION_ATTR));
        LegacyVariableSyntax variables = LegacyVariableSyntax.forSettings(legacyRoot, report);

        // The target document is built in memory, not parsed, so it uses a default factory.
        Document target = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element targetRoot = target.createElement("settings");
        target.appendChild(targetRoot);

        Set<SettingsSection> sections;
        // This stays empty for the copying path, so only autoresponder imports add translated
        // reply templates.
        List<LegacyAutoresponderTranslator.PendingTemplate> pending = List.of();
        if (product == LegacyProduct.AUTORESPONDER) {
            var translator = new LegacyAutoresponderTranslator(target, report, variables);
            sections = translator.translate(legacyRoot, targetRoot);
            pending = translator.getTemplates();
        } else {
            // Uses the element-name map of this product; elements not named in it are only
            // reported.
            sections = copyReadable(legacyRoot, targetRoot, READABLE.get(product), report);
        }

        Path dir = settingsFile.toAbsolutePath().getParent();
        // Parses the target tree with the current codec. Template, attachment and user paths are
        // resolved beside the legacy settings file.
        IPostfixMilterSettings settings = RootNode.parse(new BufferedReadFileToString(),
                dir.resolve(TEMPLATES_DIR).toString(), dir.resolve("attachments").toString(), targetRoot, target,
                dir.resolve("users"));

        // Templates parsed from the copied sections come first, followed by one template per
        // translated reply.
        List<Template> templates = Stream.concat(settings.getTemplateDescCollection().stream(),
                pending.stream().map(LegacySettingsImporter::toTemplate)).toList();
        return new Result(product, report, sections, settings, templates);
    }

    /**
     * Copies the elements the current codecs read and reports the rest.
     */
    private static Set<SettingsSection> copyReadable(Element legacyRoot, Element targetRoot,
                                                     Map<String, SettingsSection> readable, LegacyImportReport report) {
        // The set holds each section at most once. A section element repeated in the legacy file
        // is still copied and counted each time.
        Set<SettingsSection> sections = EnumSet.noneOf(SettingsSection.class);
        for (Element child : LegacyRuleTranslator.childElements(legacyRoot)) {
            SettingsSection section = readable.get(child.getNodeName());
            if (section != null) {
                targetRoot.appendChild(targetRoot.getOwnerDocument().importNode(child, true));
                sections.add(section);
                // The rule count of a section is the number of its element children.
                report.counted(section, LegacyRuleTranslator.childElements(child).size());
            } else {
                // Each unreadable top-level element is reported by name and left out of the
                // target.
                report.note("<%s> is not in a form this version can read".formatted(child.getNodeName()));
            }
        }
        return sections;
    }

    /** The reply text as a plain text template; the auto reply sends it as text. */
    private static Template toTemplate(LegacyAutoresponderTranslator.PendingTemplate pending) {
        // The HTML body is left empty. Each body gets its own fresh random id, so repeated imports
        // of the same reply do not share body ids.
        return Template.builder()
                .id(pending.id())
                .name(pending.name())
                .type(Template.TemplateType.IMPORTED)
                .text(Template.TemplateBody.builder().id(GuidHelper.random12()).content(pending.body()).build())
                .html(Template.TemplateBody.builder().id(GuidHelper.random12()).content("").build())
                .build();
    }

    private static void untar(File archive, Path targetDir) throws IOException {
        try (InputStream in = Files.newInputStream(archive.toPath());
             TarArchiveInputStream tar = new TarArchiveInputStream(new GZIPInputStream(in))) {
            TarArchiveEntry entry;
            while ((entry = tar.getNextEntry()) != null) {
                // Directory, link and other non-file entries are skipped. Parent directories are
                // created from the file paths instead.
                if (!entry.isFile()) {
                    continue;
                }
                // Entry names are resolved against the work directory through
                // SettingsImporter.resolveSecurely, not with a plain Path.resolve.
                Path target = SettingsImporter.resolveSecurely(targetDir, entry.getName());
                Files.createDirectories(target.getParent());
                // This copies only the current entry's bytes, because the tar stream ends at the
                // entry boundary. Without copy options, Files.copy fails when the target already
                // exists, so duplicate entry names in the archive abort the import.
                Files.copy(tar, target);
            }
        }
    }
}
