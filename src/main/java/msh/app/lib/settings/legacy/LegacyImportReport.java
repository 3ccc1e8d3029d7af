/*
 * Collects counts per settings section and notes while a legacy file is translated, then renders
 * them as text. Translators call counted and note as they go; describe reads both, listing counts
 * in the order sections were first counted and notes in the order they were added.
 */
package msh.app.lib.settings.legacy;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import msh.app.lib.settings.transfer.SettingsSection;

/**
 * What was found in the old file and what became of it
 *
 * <p>{@link #notes} hold everything that did not travel as it was;
 * the same note is kept only once.</p>
 */
public class LegacyImportReport {

    private final LegacyProduct product;
    private final String legacyVersion;
    private final Map<SettingsSection, Integer> counts = new LinkedHashMap<>();
    private final List<String> notes = new ArrayList<>();

    public LegacyImportReport(LegacyProduct product, String legacyVersion) {
        this.product = product;
        this.legacyVersion = legacyVersion;
    }

    public void counted(SettingsSection section, int howMany) {
        // Counting the same section again adds to it, e.g. two rulesets of 3 and 2 rules give 5.
        counts.merge(section, howMany, Integer::sum);
    }

    public void note(String note) {
        // Drops a note only when an equal string is already held.
        if (!notes.contains(note)) { notes.add(note); }
    }

    public LegacyProduct getProduct() { return product; }
    public String getLegacyVersion() { return legacyVersion; }
    public Map<SettingsSection, Integer> getCounts() { return counts; }
    public List<String> getNotes() { return notes; }

    public boolean isEmpty() {
        // Empty means the counts sum to zero, so a report with notes, or with a section counted 0
        // (an empty ruleset), is still empty.
        return counts.values().stream().mapToInt(Integer::intValue).sum() == 0;
    }

    /**
     * A readable summary of the product, the counts and the notes
     */
    public String describe() {
        StringBuilder text = new StringBuilder();
        text.append(product.getDisplayName());
        // The version is left out when blank; it must not be null here.
        if (!legacyVersion.isBlank()) { text.append(" ").append(legacyVersion); }
        text.append(System.lineSeparator()).append(System.lineSeparator());

        if (isEmpty()) {
            text.append("Nothing was found to import.");
        } else {
            counts.forEach((section, howMany) ->
                    text.append(section.getDisplayName())
                            .append(": ").append(howMany).append(System.lineSeparator()));
        }

        if (!notes.isEmpty()) {
            text.append(System.lineSeparator()).append("Not imported:")
                    .append(System.lineSeparator());
            notes.forEach(note -> text.append("- ").append(note)
                    .append(System.lineSeparator()));
        }
        return text.toString();
    }
}
