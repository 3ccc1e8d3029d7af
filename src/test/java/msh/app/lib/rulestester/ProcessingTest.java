/*
 * Runs messages through a fresh Engine in each test and checks the result, the captured mail or
 * the written logs. The tests cover a missing or invalid license, variable expansion in a new
 * message, the trace text, switching off the policy rule kind, and a round trip from MessageLogger
 * and MessageDump to AbstractLogsReader.
 */
package msh.app.lib.rulestester;

import static msh.app.lib.rulestester.Engine.mail;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import msh.app.lib.Attachment;
import msh.app.lib.DiagnosticLogsConfig;
import msh.app.lib.Message;
import msh.app.lib.MessageDump;
import msh.app.lib.MilterHandlerStatus;
import msh.app.lib.MimeHeader;
import msh.app.lib.MimeHeaderCollection;
import msh.app.lib.action.desc.BlockMessageActionDesc;
import msh.app.lib.action.desc.HeaderAddActionDesc;
import msh.app.lib.action.desc.NewMessageActionDesc;
import msh.app.lib.helpers.MimeMessageHtmlExtractor;
import msh.app.lib.license.LicenseType;
import msh.app.lib.log.AbstractLogsReader;
import msh.app.lib.log.MessageLogDto;
import msh.app.lib.log.MessageLogger;
import msh.app.lib.log.MessageTextLogCreator;
import msh.app.lib.settings.RuleType;
import msh.app.lib.templates.ContentFormatType;
import msh.lib.base.EnvContextAdapter;
import msh.lib.base.iface.IEnvContext;

/**
 * The licence gate, variables, the trace, switched-off rule kinds and the message log.
 */
class ProcessingTest {

	@Test
	void withoutAValidLicenceTheMessageIsLeftAsItCame() {
		Engine noLicence = new Engine();
		noLicence.policy(List.of(), new HeaderAddActionDesc("X-Test", "1"));
		// The rule is already in place, so the header stays absent only because of the license,
		// and the status stays accept.
		noLicence.license = null;
		TestMessage result = noLicence.run(mail("joe@out.com", "ann@corp.com", "Hello", "Body"));
		assertEquals("accept", result.status());
		assertNull(result.headerCollection().getHeader("X-Test"));
		assertTrue(result.finalTrace().contains("No license"), result.finalTrace());

		Engine invalid = new Engine();
		invalid.policy(List.of(), new HeaderAddActionDesc("X-Test", "1"));
		invalid.license = Engine.license(LicenseType.FULL, false);
		result = invalid.run(mail("joe@out.com", "ann@corp.com", "Hello", "Body"));
		assertNull(result.headerCollection().getHeader("X-Test"));
		assertTrue(result.finalTrace().contains("License is not valid: expired"), result.finalTrace());

		// The same Engine, with a valid license set, now adds the header, so the license is
		// checked on each run.
		invalid.license = Engine.license(LicenseType.FULL, true);
		assertEquals("1", invalid.run(mail("joe@out.com", "ann@corp.com", "Hello", "Body")).headerCollection().getHeader("X-Test").getValue());
	}

	@Test
	void variablesExpandInSubjectsAndTemplates() throws Exception {
		Engine engine = new Engine();
		// The text body joins several variables with "|": the subject, a header value, the
		// attachment count, the file names, the envelope sender and the recipient count.
		// {misc:random:x,x} can only pick "x", so the output is fixed, and the loop prints name,
		// size and "!" per attachment.
		engine.settings.getTemplateDescCollection().putTemplate(Engine.template("vars",
				"<p>{message:subject}</p>",
				"{message:subject}|{message:header:X-Prio}|{message:attachments:count}|{message:attachments:filenames}|"
						+ "{message:envelope:sender}|{message:envelope:recipients:count}|{misc:random:x,x}"
						+ "{#each message:attachments}[{fileName} {size}{#if contentType}!{/if}]{/each}"));
		NewMessageActionDesc note = new NewMessageActionDesc();
		note.setTo("audit@corp.com");
		note.setSubject("About {message:subject} from {message:envelope:sender}");
		note.setTemplateId("vars");
		engine.policy(List.of(), note);
		// Two To addresses and no Cc or Bcc give a recipient count of 2; "abc" gives the
		// attachment size 3 and its content type the "!".
		engine.run(mail("joe@out.com", "ann@corp.com, bob@corp.com", null, "<Deal>", "x", null,
				MimeHeaderCollection.of(MimeHeader.of("X-Prio", "high")), List.of(Attachment.of("a.txt", "abc".getBytes(), "text/plain"))));
		var sent = engine.sent.getFirst();
		assertEquals("About <Deal> from joe@out.com", sent.getSubject());
		String text = MimeMessageHtmlExtractor.extract(sent, ContentFormatType.TEXT).orElse("");
		assertEquals("<Deal>|high|1|a.txt|joe@out.com|2|x[a.txt 3!]", text);
		String html = MimeMessageHtmlExtractor.extract(sent, ContentFormatType.HTML).orElse("");
		// The HTML body escapes the angle brackets of the subject, while the text body and the
		// subject keep them.
		assertTrue(html.contains("<p>&lt;Deal&gt;</p>"), html);
	}

	@Test
	void traceRendersAndRuleKindsCanBeSwitchedOff() {
		Engine engine = new Engine();
		engine.policy(List.of(), new HeaderAddActionDesc("X-Test", "1"));
		TestMessage result = engine.run(mail("joe@out.com", "ann@corp.com", "Hello", "Body"));
		String[] lines = result.finalTrace().split("\n");
		// The first line has step number 0, a timestamp with milliseconds, the level and the first
		// heading; the last line gives the total time.
		assertTrue(lines[0].matches("0\\. \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d\\.\\d{3} info: -- Preprocessing --"), lines[0]);
		assertTrue(lines[lines.length - 1].matches("time: \\d+ ms"), lines[lines.length - 1]);
		assertTrue(result.finalTrace().contains("Action --> Add Header"));

		// With the POLICY kind disabled, the same rule no longer adds the header on the next run.
		engine.settings.getRulesProcessingConfig().setEnabled(RuleType.POLICY, false);
		assertNull(engine.run(mail("joe@out.com", "ann@corp.com", "Hello", "Body")).headerCollection().getHeader("X-Test"));
	}

	@Test
	void messageLoggerWritesWhatTheLogsReaderReads(@TempDir Path dir) throws Exception {
		Engine engine = new Engine();
		// A reject block gives the final status "reject" that the event name and the log text are
		// checked for.
		engine.policy(List.of(), new BlockMessageActionDesc(MilterHandlerStatus.REJECT));
		Message message = mail("joe@out.com", "ann@corp.com", "Hello", "Body");
		engine.run(message);

		MessageLogger logger = new MessageLogger(new MessageTextLogCreator(dir.toString()), null, null);
		// Diagnostics are switched on before flush writes the message log into the temporary
		// folder.
		logger.configure(DiagnosticLogsConfig.builder().diagnosticsEnabled(true).build());
		logger.flush(engine.context, message.getMilterHandlerStatus(), MessageLogDto.from(message), message.getProcessingTrace(), message);
		// The diagnostic folder is pointed at the same temporary folder, so the body dump lands
		// where the reader looks.
		EnvContextAdapter env = new EnvContextAdapter() {
			@Override public String getAppDiagnosticLogsDirPath() { return dir.toString(); }
		};
		engine.context.put(IEnvContext.class, env);
		new MessageDump(engine.context).proceed(MessageDump.Type.AFTER_UPDATE, message);

		AbstractLogsReader reader = new AbstractLogsReader(engine.context, dir.toString()) {
			@Override public String getMilterRegexFilter() { return "^general.*"; }
			@Override public String getSettingsRegexFilter() { return "^settings.*"; }
		};
		// A null filter returns all events, and exactly one is expected: the flushed message.
		List<String> events = reader.getMessageEvents(null);
		assertEquals(1, events.size());
		// The event name is 17 digits, the level, a number and the status joined by "+", then the
		// message id and queue id "Q1" joined by a comma.
		assertTrue(events.getFirst().matches("\\d{17}\\+info\\+\\d+\\+reject\\+" + message.getMshId() + ",Q1"), events.getFirst());
		// The wildcard filter "*reject*" selects the same single event.
		assertEquals(List.of(events.getFirst()), reader.getMessageEvents("*reject*"));
		String log = reader.getMessageEvent(events.getFirst());
		assertTrue(log.startsWith("-- MESSAGE\nmshId: " + message.getMshId()), log);
		assertTrue(log.contains("Action --> block message") && log.endsWith("-- FINAL STATUS\nreject\n"), log);
		// The body dump written by MessageDump is found through the same event name.
		assertTrue(reader.getMessageBodyEvent(MessageDump.Type.AFTER_UPDATE, events.getFirst()).contains("Subject: Hello"));
	}
}
