/*
 * Stores threshold entries as indented XML in one file via Jackson's XmlMapper. Each entry is
 * converted to and from an XML form carrying its id, count, unit and values. Saving rewrites the
 * whole file and passes failures on to the caller. Loading tolerates a missing or unreadable file
 * by returning whatever it could build.
 */
package msh.app.lib.protector;

import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import msh.app.lib.protector.dto.ThresholdEntries;
import msh.app.lib.protector.dto.ThresholdEntry;
import msh.app.lib.protector.xml.ThresholdEntriesXml;
import msh.app.lib.protector.xml.ThresholdEntryXml;

@Slf4j
@RequiredArgsConstructor
public class ThresholdXmlFileStorage implements ThresholdStorage {
    private final File thresholdFile;

    /**
     * Copies each entry field by field into its XML form; the values come straight from
     * getValues().
     */
    private static ThresholdEntriesXml map(ThresholdEntries thresholdEntries) {
        ThresholdEntriesXml result = new ThresholdEntriesXml();

        thresholdEntries.forEach(thresholdEntry -> result.add(new ThresholdEntryXml(
                thresholdEntry.getId(),
                thresholdEntry.getCount(),
                thresholdEntry.getIntervalUnitType(),
                thresholdEntry.getValues()
        )));

        return result;
    }


    @Override
    public void save(ThresholdEntries thresholdEntries) {
        try {
            // Creates any missing parent directories so the writer can open the file; a path with
            // no parent makes getParentFile null, and the resulting exception is wrapped below.
            Files.createDirectories(thresholdFile.getParentFile().toPath());

            XmlMapper xmlMapper = new XmlMapper();

            xmlMapper.enable(SerializationFeature.INDENT_OUTPUT);

            var xmlString = xmlMapper.writeValueAsString(map(thresholdEntries));
            // FileWriter without append truncates the file, so it holds only the latest snapshot;
            // try-with-resources closes the writer even if write fails.
            try(var bufferedWriter = new BufferedWriter(new FileWriter(thresholdFile))) {
                bufferedWriter.write(xmlString);
            }
        } catch (Exception e) {
            // Any failure, including I/O, reaches the caller as an unchecked RuntimeException
            // wrapping the cause.
            throw new RuntimeException(e);
        }
    }

    @Override
    public ThresholdEntries load() {
        var thresholdEntries = new ThresholdEntries();

        try {
            // A missing file yields an empty set without logging anything.
            if(!thresholdFile.exists()) {
                return thresholdEntries;
            }

            XmlMapper xmlMapper = new XmlMapper();

            var thresholdEntriesXml = xmlMapper.readValue(thresholdFile, ThresholdEntriesXml.class);

            thresholdEntriesXml.getThresholdEntryXmlList()
                    .forEach(thresholdEntryXml -> thresholdEntries.add(ThresholdEntry.builder()
                                                                               .id(thresholdEntryXml.getId())
                                                                               .count(thresholdEntryXml.getCount())
                                                                               .intervalUnitType(thresholdEntryXml.getIntervalUnitType())
                                                                               .values(thresholdEntryXml.getValues())
                                                                               .build()));
        } catch (Exception ex) {
            // Read or parse failures are only logged; the caller gets an empty set, or the entries
            // added before the failure.
            log.error(ex.getMessage(), ex);
        }

        return thresholdEntries;
    }
}
