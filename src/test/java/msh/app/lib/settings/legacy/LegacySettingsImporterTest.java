/*
 * Checks that the legacy importer reads an autoresponder XML file, either as plain XML or inside a
 * gzipped tar, into new settings, a list of templates and a report. It also checks that the merger
 * appends the result to existing settings and that an unknown root element is refused. Each test
 * writes its input into its own temporary folder.
 */
package msh.app.lib.settings.legacy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.zip.GZIPOutputStream;

import msh.app.lib.req.desc.MessageRecipientReqDesc;
import msh.app.lib.req.desc.MessageSenderReqDesc;
import msh.app.lib.settings.PostfixMilterSettings;
import msh.app.lib.settings.autoresponderrules.AutoresponderRule;
import msh.app.lib.settings.transfer.SettingsSection;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LegacySettingsImporterTest {

    /**
     * In the text block "\\n" leaves a backslash and "n" in the file, which the importer turns
     * into a line separator. $SUBJECT and ${ldap:FirstName} are placeholders the tests expect to
     * be rewritten.
     */
    private static final String AUTORESPONDER = """
            <msh-autoresponder version="2.1">
              <config/>
              <ruleset>
                <rule id="r1" name="Holiday" active="yes">
                  <message subject="Re: $SUBJECT">
                    <from defaultAlways="false" singleResponse="true" singleEmail="me@example.com"/>
                    <body>Away\\nBack on Monday, ${ldap:FirstName}</body>
                  </message>
                  <conditions><recipient email="me@example.com" search="to"/></conditions>
                  <exceptions><sender email="boss@example.com"/></exceptions>
                  <loop active="true" max="2" interval="1" per="day"/>
                  <time-range active="true" from="01/02/2024" to="03/04/2024" all-day="true"
                              time-from="00:00" time-to="23:59" pattern="monday"/>
                </rule>
              </ruleset>
            </msh-autoresponder>
            """;

    @TempDir
    Path dir;

    @Test
    void autoresponderRulesAndTemplatesAreAddedWithTheReport() throws Exception {
        Path xml = dir.resolve("settings.xml");
        Files.writeString(xml, AUTORESPONDER);

        // read works out the product from the XML root element.
        LegacySettingsImporter.Result imported = new LegacySettingsImporter().read(xml.toFile());

        assertEquals(LegacyProduct.AUTORESPONDER, imported.product());
        // Only the sections the file fills in are listed: autoresponder rules and the template
        // made from the body.
        assertEquals(EnumSet.of(SettingsSection.AUTORESPONDER_RULES, SettingsSection.TEMPLATES), imported.sections());
        String report = imported.report().describe();
        assertTrue(report.contains("Autoresponder rules: 1"), report);
        // The report counts the imported rules and names the <config> element of the file.
        assertTrue(report.contains("<config>"), report);

        var rule = assertInstanceOf(AutoresponderRule.class, imported.settings().getAutoresponderRules().getActions().getAt(0));
        assertEquals("Holiday", rule.getActionName());
        assertTrue(rule.isActive());
        assertInstanceOf(MessageRecipientReqDesc.class, rule.getConditions().getAt(0));
        assertInstanceOf(MessageSenderReqDesc.class, rule.getExceptions().getAt(0));
        // An active time range turns off always-on scheduling and gives one custom entry.
        assertFalse(rule.getScheduler().alwaysOn());
        assertEquals(1, rule.getScheduler().customEntries().size());
        var reply = rule.getAutoreplyMessageAction();
        // The loop element's max="2" becomes the reply protection's maximum.
        assertEquals(2, reply.getProtection().getMaxValue());
        // $SUBJECT in the subject is rewritten to the {message:subject} variable.
        assertEquals("Re: {message:subject}", reply.getSubjectThis());

        assertEquals(1, imported.templates().size());
        var template = imported.templates().get(0);
        assertEquals(reply.getTemplateId(), template.id());
        // The escaped "\n" in the body is now the system line separator, and no "${" placeholder
        // is left in the text.
        assertTrue(template.text().content().startsWith("Away" + System.lineSeparator() + "Back on Monday"));
        assertFalse(template.text().content().contains("${"));

        PostfixMilterSettings current = new PostfixMilterSettings();
        current.getAutoresponderRules().getActions().add(new AutoresponderRule("existing"));
        // Merging appends the imported rule after the existing one, giving two rules with the
        // existing one first, and adds the template to the collection.
        new LegacySettingsMerger().mergeInto(current, imported);
        assertEquals(2, current.getAutoresponderRules().getActions().size());
        assertEquals("existing", current.getAutoresponderRules().getActions().getAt(0).getActionName());
        assertTrue(current.getTemplateDescCollection().findById(template.id()).isPresent());
    }

    @Test
    void archiveOfTheEtcFolderIsRead() throws Exception {
        File tgz = dir.resolve("etc.tgz").toFile();
        byte[] content = AUTORESPONDER.getBytes();
        try (OutputStream out = new GZIPOutputStream(Files.newOutputStream(tgz.toPath()));
             TarArchiveOutputStream tar = new TarArchiveOutputStream(out)) {
            // The entry sits under etc/ in the archive; its size must be set before
            // putArchiveEntry, because the tar header carries it.
            TarArchiveEntry entry = new TarArchiveEntry("etc/settings.xml");
            entry.setSize(content.length);
            tar.putArchiveEntry(entry);
            tar.write(content);
            tar.closeArchiveEntry();
        }
        LegacySettingsImporter.Result imported = new LegacySettingsImporter().read(tgz);
        assertEquals(1, imported.settings().getAutoresponderRules().getActions().size());
    }

    @Test
    void unknownRootIsRefusedWithItsName() throws Exception {
        Path xml = dir.resolve("settings.xml");
        Files.writeString(xml, "<other-product/>");
        // The error message quotes the unknown root name in angle brackets.
        var ex = assertThrows(IllegalArgumentException.class, () -> new LegacySettingsImporter().read(xml.toFile()));
        assertTrue(ex.getMessage().contains("<other-product>"), ex.getMessage());
    }
}
