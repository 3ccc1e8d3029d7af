/*
 * Holds an archive's metadata: the application version, the export time and the included sections.
 * store writes these as a java.util.Properties XML document, with the sections as comma-joined
 * enum names. load reads them back, turning missing keys into empty strings and dropping unknown
 * section names.
 */
package msh.app.lib.settings.transfer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.lang3.EnumUtils;

/**
 * Metadata of a settings transfer archive
 */
public record SettingsTransferManifest(String applicationVersion, String exportedAt, Set<SettingsSection> sections) {

    public static final String FILE_NAME = "manifest.xml";
    private static final String VERSION_KEY = "application-version";
    private static final String EXPORTED_AT_KEY = "exported-at";
    private static final String SECTIONS_KEY = "sections";
    private static final String SECTIONS_SEPARATOR = ",";
    private static final String COMMENT = "msh settings transfer manifest";

    public void store(OutputStream outputStream) throws IOException {
        Properties properties = new Properties();
        // Properties rejects null values, so a null applicationVersion or exportedAt throws
        // NullPointerException here.
        properties.setProperty(VERSION_KEY, applicationVersion);
        properties.setProperty(EXPORTED_AT_KEY, exportedAt);
        // {POLICY_RULES, TEMPLATES} is written as "POLICY_RULES,TEMPLATES"; the order follows the
        // set's iteration order.
        properties.setProperty(SECTIONS_KEY, sections.stream().map(Enum::name).collect(Collectors.joining(SECTIONS_SEPARATOR)));
        properties.storeToXML(outputStream, COMMENT);
    }

    public static SettingsTransferManifest load(InputStream inputStream) throws IOException {
        Properties properties = new Properties();
        properties.loadFromXML(inputStream);
        return new SettingsTransferManifest(
                properties.getProperty(VERSION_KEY, ""),
                properties.getProperty(EXPORTED_AT_KEY, ""),
                parseSections(properties.getProperty(SECTIONS_KEY, ""))
        );
    }

    /**
     * Names are trimmed, and blanks and unknown names are dropped, because EnumUtils.getEnum
     * returns null for a name that is not an exact, case-sensitive match. For example, "
     * POLICY_RULES, ,FOO,TEMPLATES" gives {POLICY_RULES, TEMPLATES}, and an empty string gives an
     * empty set. The EnumSet keeps declaration order.
     */
    private static Set<SettingsSection> parseSections(String value) {
        return Arrays.stream(value.split(SECTIONS_SEPARATOR))
                .map(String::trim)
                .filter(Predicate.not(String::isEmpty))
                .map(name -> EnumUtils.getEnum(SettingsSection.class, name))
                .filter(Objects::nonNull)
                .collect(Collectors.toCollection(() -> EnumSet.noneOf(SettingsSection.class)));
    }
}
