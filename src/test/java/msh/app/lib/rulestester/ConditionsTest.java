/*
 * Exercises the policy engine's rule conditions: each rule's only action adds an X-Hit header, so
 * a condition counts as true exactly when the processed message comes back with that header. Most
 * checks go through hit, which clears the engine's rule list, installs one rule with the given
 * conditions and runs one message. Tests that need state across messages (sender and recipient
 * counters, schedules, several rules in sequence) drive an Engine directly. Counters live inside
 * one Engine between runs, so the order of messages in those tests decides the outcome. The hourly
 * check also swaps in a settable clock through the engine's context.
 */
package msh.app.lib.rulestester;

import static msh.app.lib.rulestester.Engine.mail;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import msh.app.lib.AnyOrAllType;
import msh.app.lib.Attachment;
import msh.app.lib.ComparisonType;
import msh.app.lib.HeaderConditionType;
import msh.app.lib.MatchByType;
import msh.app.lib.Message;
import msh.app.lib.MessageDirection;
import msh.app.lib.MessageType;
import msh.app.lib.MimeHeader;
import msh.app.lib.MimeHeaderCollection;
import msh.app.lib.ParticipantType;
import msh.app.lib.Rule;
import msh.app.lib.SearchKeywordsInType;
import msh.app.lib.SizeUnit;
import msh.app.lib.TimeRangePattern;
import msh.app.lib.WeekDays;
import msh.app.lib.action.desc.HeaderAddActionDesc;
import msh.app.lib.action.desc.NextActionDesc;
import msh.app.lib.external.MessageInput;
import msh.app.lib.external.ScriptMatchOn;
import msh.app.lib.external.ScriptProcessExecutor;
import msh.app.lib.external.ScriptSimulation;
import msh.app.lib.protector.MessageCountProtectionReqDesc;
import msh.app.lib.req.ReqDescCollection;
import msh.app.lib.req.desc.AllMessagesReqDesc;
import msh.app.lib.req.desc.AttachArchiveContentReqDesc;
import msh.app.lib.req.desc.AttachCountReqDesc;
import msh.app.lib.req.desc.AttachEncryptedReqDesc;
import msh.app.lib.req.desc.AttachNameReqDesc;
import msh.app.lib.req.desc.AttachSizeReqDesc;
import msh.app.lib.req.desc.AttachTypeReqDesc;
import msh.app.lib.req.desc.DomainMatch;
import msh.app.lib.req.desc.ExternalScriptReqDesc;
import msh.app.lib.req.desc.GroupMatch;
import msh.app.lib.req.desc.MessageCountBasedOnRecipientReqDesc;
import msh.app.lib.req.desc.MessageCountBasedOnSenderReqDesc;
import msh.app.lib.req.desc.MessageDirectionReqDesc;
import msh.app.lib.req.desc.MessageHeaderReqDesc;
import msh.app.lib.req.desc.MessageKeywordSearchingReqDesc;
import msh.app.lib.req.desc.MessageRecipientReqDesc;
import msh.app.lib.req.desc.MessageRecipientsCountReqDesc;
import msh.app.lib.req.desc.MessageSenderReqDesc;
import msh.app.lib.req.desc.MessageSizeReqDesc;
import msh.app.lib.req.desc.MessageTypeReqDesc;
import msh.app.lib.req.desc.SchedulerReqDesc;
import msh.app.lib.req.desc.TimeRangeReqDesc;
import msh.app.lib.req.desc.UserMatch;
import msh.app.lib.req.iface.IReqDesc;
import msh.lib.base.EnvContextAdapter;
import msh.lib.base.IntervalUnitType;
import msh.lib.base.SearchPatternType;
import msh.lib.base.iface.IEnvContext;

/**
 * Each kind of condition decides whether a policy rule applies; the rule stamps X-Hit.
 */
class ConditionsTest {

	/**
	 * Processing changes the message, so the stamp of an earlier run is taken off first.
	 */
	private static boolean hit(Engine engine, Message message, IReqDesc... conditions) {
		message.removeHeader("X-Hit");
		// Clearing the group's actions drops rules installed by earlier calls on the same engine,
		// so only the rule built here can stamp X-Hit.
		engine.group.getActions().clear();
		engine.policy(List.of(conditions), new HeaderAddActionDesc("X-Hit", "1"));
		return engine.run(message).headerCollection().getHeader("X-Hit") != null;
	}

	/**
	 * Uses a fresh Engine, so no counters or rules carry over from other checks.
	 */
	private static boolean hit(Message message, IReqDesc... conditions) {
		return hit(new Engine(), message, conditions);
	}

	private static Message plain(String from, String to, String subject) {
		return mail(from, to, subject, "Hello");
	}

	/**
	 * The content is size zero bytes, so the attachment's size in bytes equals the size argument.
	 */
	private static Attachment file(String name, int size) {
		return Attachment.of(name, new byte[size], "application/pdf");
	}

	/**
	 * Builds a one-entry ZIP archive in memory holding two bytes of content, optionally marked as
	 * encrypted.
	 */
	private static byte[] zip(String entry, boolean encrypted) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry(entry));
			zip.write("MZ".getBytes());
		}
		// Closing the ZipOutputStream in the try block finishes the archive, so the bytes are
		// complete only after that block.
		byte[] bytes = out.toByteArray();
		// The archive starts with a local file header; offset 6 is its general-purpose flag field,
		// and setting bit 0 marks the entry as encrypted under the ZIP format.
		bytes[6] |= encrypted ? 1 : 0;
		return bytes;
	}

	@Test
	void attachmentConditions() throws Exception {
		Message withPdf = mail("joe@out.com", "ann@corp.com", "Report", "See attached", file("a.pdf", 3000));
		Message withTxt = mail("joe@out.com", "ann@corp.com", "Notes", "See attached",
				Attachment.of("b.txt", "hi".getBytes(), "text/plain"));
		Message none = plain("joe@out.com", "ann@corp.com", "Nothing");

		assertTrue(hit(withPdf, new AttachCountReqDesc(1, ComparisonType.GE)));
		assertFalse(hit(none, new AttachCountReqDesc(1, ComparisonType.GE)));
		assertTrue(hit(withPdf, new AttachNameReqDesc("*.pdf", SearchPatternType.WILDCARDS)));
		assertFalse(hit(withTxt, new AttachNameReqDesc("*.pdf", SearchPatternType.WILDCARDS)));
		// 3000 bytes exceeds 2 KB whether a kilobyte is 1000 or 1024 bytes; the text attachment is
		// only the two bytes of "hi", so ALL of them being over 2 KB fails.
		assertTrue(hit(withPdf, new AttachSizeReqDesc(AnyOrAllType.ANY, 2, SizeUnit.KB, ComparisonType.GT)));
		assertFalse(hit(withTxt, new AttachSizeReqDesc(AnyOrAllType.ALL, 2, SizeUnit.KB, ComparisonType.GT)));
		assertTrue(hit(withPdf, new AttachTypeReqDesc("application/pdf", SearchPatternType.EXACT)));
		assertFalse(hit(withTxt, new AttachTypeReqDesc("application/pdf", SearchPatternType.EXACT)));

		Message archive = mail("joe@out.com", "ann@corp.com", "Zip", "x",
				Attachment.of("files.zip", zip("tools/evil.exe", false), "application/zip"));
		Message locked = mail("joe@out.com", "ann@corp.com", "Zip", "x",
				Attachment.of("locked.zip", zip("a.txt", true), "application/zip"));
		// The condition looks inside the archive: the entry tools/evil.exe matches *.exe, while a
		// PDF that is not an archive does not match.
		assertTrue(hit(archive, new AttachArchiveContentReqDesc("*.exe", SearchPatternType.WILDCARDS)));
		assertFalse(hit(withPdf, new AttachArchiveContentReqDesc("*.exe", SearchPatternType.WILDCARDS)));
		// Only the archive whose entry flag bit was set counts as encrypted; the same ZIP without
		// the bit does not.
		assertTrue(hit(locked, new AttachEncryptedReqDesc()));
		assertFalse(hit(archive, new AttachEncryptedReqDesc()));
	}

	@Test
	void messageConditions() {
		MimeHeaderCollection headers = MimeHeaderCollection.of(MimeHeader.of("X-Prio", "high"),
				MimeHeader.of("In-Reply-To", "<1@out.com>"));
		// The reply carries an In-Reply-To header, a "Re:" subject, the word invoice in its body
		// and two To addresses, so it satisfies the header, count, keyword and type checks below.
		Message reply = mail("joe@out.com", "ann@corp.com, bob@corp.com", null, "Re: invoice", "Pay the invoice",
				null, headers, List.of());
		Message fresh = plain("joe@out.com", "ann@corp.com", "Hello");

		assertTrue(hit(reply, new MessageHeaderReqDesc(HeaderConditionType.withValue, SearchPatternType.EXACT, "X-Prio", "high")));
		assertFalse(hit(fresh, new MessageHeaderReqDesc(HeaderConditionType.present, SearchPatternType.EXACT, "X-Prio", null)));
		assertTrue(hit(fresh, new MessageHeaderReqDesc(HeaderConditionType.notPresent, SearchPatternType.EXACT, "X-Prio", null)));
		// A 3000-character body pushes the message past 2 KB, while the body "Hello" stays far
		// below it.
		assertTrue(hit(mail("joe@out.com", "ann@corp.com", "Big", "x".repeat(3000)),
				new MessageSizeReqDesc(2, SizeUnit.KB, ComparisonType.GT)));
		assertFalse(hit(fresh, new MessageSizeReqDesc(2, SizeUnit.KB, ComparisonType.GT)));
		assertTrue(hit(reply, new MessageRecipientsCountReqDesc(List.of(ParticipantType.TO), ComparisonType.GE, 2)));
		assertFalse(hit(fresh, new MessageRecipientsCountReqDesc(List.of(ParticipantType.TO), ComparisonType.GE, 2)));
		assertTrue(hit(fresh, new AllMessagesReqDesc()));
		assertTrue(hit(reply, new MessageKeywordSearchingReqDesc(SearchPatternType.EXACT, "invoice", SearchKeywordsInType.BODY)));
		// The fresh message has "Hello" as both subject and body, so searching subject and body
		// for invoice finds nothing.
		assertFalse(hit(fresh, new MessageKeywordSearchingReqDesc(SearchPatternType.EXACT, "invoice", SearchKeywordsInType.SUBJECT_BODY)));
		assertTrue(hit(reply, new MessageTypeReqDesc(MessageType.REPLY)));
		assertFalse(hit(fresh, new MessageTypeReqDesc(MessageType.REPLY_OR_FORWARD)));
	}

	@Test
	void participantConditions() {
		Message incoming = plain("joe@out.com", "ann@corp.com", "In");
		Message internal = plain("ann@corp.com", "bob@corp.com", "Int");

		// Mail from out.com to corp.com is expected to be incoming, and corp.com to corp.com
		// internal, so the engine treats corp.com as the local domain.
		assertTrue(hit(incoming, new MessageDirectionReqDesc(MessageDirection.INCOMING)));
		assertFalse(hit(internal, new MessageDirectionReqDesc(MessageDirection.INCOMING)));
		assertTrue(hit(internal, new MessageDirectionReqDesc(MessageDirection.INTERNAL)));
		assertTrue(hit(incoming, new MessageSenderReqDesc(MatchByType.EMAIL, "*@out.com", SearchPatternType.WILDCARDS, null, null, null)));
		assertFalse(hit(internal, new MessageSenderReqDesc(MatchByType.EMAIL, "*@out.com", SearchPatternType.WILDCARDS, null, null, null)));
		assertTrue(hit(internal, new MessageSenderReqDesc(MatchByType.GROUP, null, SearchPatternType.EXACT, null,
				new GroupMatch("g1", "sales@corp.com", "Sales"), null)));
		assertFalse(hit(incoming, new MessageSenderReqDesc(MatchByType.DOMAIN, null, SearchPatternType.EXACT, null, null,
				new DomainMatch("d1", "corp.com"))));
		assertTrue(hit(internal, recipient(MatchByType.USER, new UserMatch("u2", "bob@corp.com", "Bob"), null)));
		assertFalse(hit(incoming, recipient(MatchByType.USER, new UserMatch("u2", "bob@corp.com", "Bob"), null)));
		assertTrue(hit(incoming, recipient(MatchByType.DOMAIN, null, new DomainMatch("d1", "corp.com"))));
	}

	/**
	 * Builds a recipient condition that looks at To and Cc and is met when ANY of those recipients
	 * matches the given user or domain.
	 */
	private static MessageRecipientReqDesc recipient(MatchByType by, UserMatch user, DomainMatch domain) {
		return new MessageRecipientReqDesc(by, null, SearchPatternType.EXACT, user, null, domain,
				List.of(ParticipantType.TO, ParticipantType.CC), AnyOrAllType.ANY);
	}

	@Test
	void countingConditions() {
		Engine engine = new Engine();
		MessageSenderReqDesc joe = new MessageSenderReqDesc(MatchByType.EMAIL, "joe@out.com", SearchPatternType.EXACT, null, null, null);
		MessageCountBasedOnSenderReqDesc perSender = new MessageCountBasedOnSenderReqDesc(ComparisonType.GT, 1, IntervalUnitType.HOUR, joe);
		Rule rule = engine.policy(List.of(perSender), new HeaderAddActionDesc("X-Hit", "1"));
		// The first message gives a count of 1, which is not greater than 1; the second gives 2,
		// so the count includes the message being processed.
		assertFalse(engine.run(plain("joe@out.com", "ann@corp.com", "1")).headerCollection().getHeader("X-Hit") != null);
		assertTrue(engine.run(plain("joe@out.com", "ann@corp.com", "2")).headerCollection().getHeader("X-Hit") != null);

		MessageCountBasedOnRecipientReqDesc perRecipient = new MessageCountBasedOnRecipientReqDesc(ComparisonType.GE, 2,
				IntervalUnitType.DAY, recipient(MatchByType.USER, new UserMatch("u1", "ann@corp.com", "Ann"), null));
		// The rule object is edited in place, so the engine and its counters stay the same while
		// the condition changes.
		rule.getConditions().clear();
		rule.getConditions().add(perRecipient);
		// Messages 1 and 3 go to ann from different senders, and message 2 to bob does not match
		// the recipient condition; ann's count reaches 2 only at message 3, which meets GE 2, so
		// the count is per recipient.
		assertFalse(engine.run(plain("x@out.com", "ann@corp.com", "1")).headerCollection().getHeader("X-Hit") != null);
		assertFalse(engine.run(plain("x@out.com", "bob@corp.com", "2")).headerCollection().getHeader("X-Hit") != null);
		assertTrue(engine.run(plain("y@out.com", "ann@corp.com", "3")).headerCollection().getHeader("X-Hit") != null);

		// the message-count limit matches while the sender is within it
		MessageCountProtectionReqDesc limit = new MessageCountProtectionReqDesc(true, 1, 1, IntervalUnitType.DAY);
		// A fresh address on each run keeps counts recorded earlier for other messages out of this
		// limit.
		String sender = "limit" + System.nanoTime() + "@out.com";
		// Here hit reuses the engine, clearing the per-recipient rule so only the limit decides;
		// the first message is within the limit, and the second is over it.
		assertTrue(hit(engine, plain(sender, "ann@corp.com", "1"), limit));
		assertFalse(hit(engine, plain(sender, "ann@corp.com", "2"), limit));

		// an hourly limit is measured by the clock, not by the day
		ZonedDateTime[] now = { ZonedDateTime.parse("2026-12-17T10:00:00Z") };
		engine.context.put(IEnvContext.class, new EnvContextAdapter() {
			@Override public ZonedDateTime getCurrentLocalDateTime() { return now[0]; }
		});
		MessageCountProtectionReqDesc hourly = new MessageCountProtectionReqDesc(true, 1, 1, IntervalUnitType.HOUR);
		// The "hourly" prefix gives an address that the daily limit above never counted.
		assertTrue(hit(engine, plain("hourly" + sender, "ann@corp.com", "1"), hourly));
		now[0] = now[0].plusMinutes(30);
		assertFalse(hit(engine, plain("hourly" + sender, "ann@corp.com", "2"), hourly));
		// The clock is now 61 minutes after the first message, so that message has left the
		// one-hour window and the sender is within the limit again.
		now[0] = now[0].plusMinutes(31);
		assertTrue(hit(engine, plain("hourly" + sender, "ann@corp.com", "3"), hourly));
	}

	@Test
	void externalScriptCondition(@TempDir Path dir) throws Exception {
		ExternalScriptReqDesc script = new ExternalScriptReqDesc();
		script.setScriptPath("/opt/check.sh");
		// Exit codes 0 and 2 count as a match; the simulated exit code 1 below is outside that
		// list, so the rule no longer applies.
		script.setExitCodes("0,2");
		Engine engine = new Engine();
		assertTrue(hit(engine, plain("joe@out.com", "ann@corp.com", "x"), script));
		engine.simulation = ScriptSimulation.of(1, "");
		assertFalse(hit(engine, plain("joe@out.com", "ann@corp.com", "x"), script));

		// on the output; the named result is a variable for the actions
		script.setMatchOn(ScriptMatchOn.OUTPUT);
		script.setOutputPattern("SPAM");
		script.setResultName("check");
		// The exit code 1 would not match, but with matching on output the text containing SPAM
		// makes the condition true.
		engine.simulation = ScriptSimulation.of(1, "SPAM score 9");
		engine.group.getActions().clear();
		engine.policy(List.of(script), new HeaderAddActionDesc("X-Score", "{script_output:check} / {script_exit_code:check}"));
		// The template inserts the captured output and exit code stored under the result name
		// check, giving "SPAM score 9 / 1".
		assertEquals("SPAM score 9 / 1", engine.run(plain("joe@out.com", "ann@corp.com", "x")).headerCollection().getHeader("X-Score").getValue());

		// run for real: the script reads the message file and its environment
		Path check = dir.resolve("check.sh");
		Files.writeString(check, "#!/bin/sh\ngrep -q invoice \"$1\" && [ \"$MSH_SENDER\" = joe@out.com ]\n");
		// Owner-only rwx makes the file executable; setting POSIX permissions throws
		// UnsupportedOperationException on file systems without POSIX attributes.
		Files.setPosixFilePermissions(check, PosixFilePermissions.fromString("rwx------"));
		ExternalScriptReqDesc real = new ExternalScriptReqDesc();
		real.setScriptPath(check.toString());
		real.setArguments("{message_file}");
		real.setMessageInput(MessageInput.FILE);
		engine.simulation = ScriptSimulation.executing(new ScriptProcessExecutor());
		assertTrue(hit(engine, mail("joe@out.com", "ann@corp.com", "x", "your invoice"), real));
		// The body "hello" has no invoice, so grep fails and the script exits nonzero.
		assertFalse(hit(engine, mail("joe@out.com", "ann@corp.com", "x", "hello"), real));
	}

	@Test
	void schedule() {
		Engine engine = new Engine();
		// The rule has no conditions, so only the scheduler decides whether it applies.
		Rule rule = engine.policy(List.of(), new HeaderAddActionDesc("X-Hit", "1"));
		WeekDays today = WeekDays.valueOf(LocalDate.now().getDayOfWeek().name());
		// DayOfWeek.plus wraps, so Sunday's tomorrow is Monday; WeekDays must have constants named
		// like DayOfWeek for valueOf to succeed.
		WeekDays tomorrow = WeekDays.valueOf(LocalDate.now().getDayOfWeek().plus(1).name());
		List<TimeRangeReqDesc> entries = new ArrayList<>();
		// The entries list is filled after build; the second run below hits only because the
		// scheduler keeps this same list.
		rule.setScheduler(SchedulerReqDesc.builder().alwaysOn(false).customEntries(entries).timeZone("").build());

		entries.add(TimeRangeReqDesc.builder().pattern(TimeRangePattern.DAILY).weekDays(EnumSet.of(tomorrow)).build());
		// A date range that ended two days ago, like a daily entry for tomorrow, does not cover
		// now, so the first run has no hit.
		entries.add(TimeRangeReqDesc.builder().timeRangeEnabled(true).dateFrom(LocalDate.now().minusDays(9))
				.dateTo(LocalDate.now().minusDays(2)).build());
		assertFalse(engine.run(plain("joe@out.com", "ann@corp.com", "x")).headerCollection().getHeader("X-Hit") != null);

		entries.add(TimeRangeReqDesc.builder().pattern(TimeRangePattern.DAILY).weekDays(EnumSet.of(today)).build());
		assertTrue(engine.run(plain("joe@out.com", "ann@corp.com", "x")).headerCollection().getHeader("X-Hit") != null);
	}

	@Test
	void exceptionsAnyAllAndGoNext() {
		Message message = plain("joe@out.com", "ann@corp.com", "Hello");
		IReqDesc yes = new AllMessagesReqDesc();
		IReqDesc no = new AttachCountReqDesc(1, ComparisonType.GE);

		// With the default combination, a rule needs every condition, and the message has no
		// attachment.
		assertFalse(hit(message, yes, no));
		Engine engine = new Engine();
		Rule rule = engine.policy(List.of(yes, no), new HeaderAddActionDesc("X-Hit", "1"));
		((ReqDescCollection) rule.getConditions()).setConditionState(AnyOrAllType.ANY);
		assertTrue(engine.run(plain("joe@out.com", "ann@corp.com", "Hello")).headerCollection().getHeader("X-Hit") != null);

		// An exception matching the sender suppresses the rule even though its conditions hold.
		rule.getExceptions().add(new MessageSenderReqDesc(MatchByType.EMAIL, "joe@out.com", SearchPatternType.EXACT, null, null, null));
		assertTrue(engine.run(plain("joe@out.com", "ann@corp.com", "Hello")).headerCollection().getHeader("X-Hit") == null);

		// a rule that applies and says stop keeps the next rules from running
		engine = new Engine();
		Rule first = engine.policy(List.of(yes), new HeaderAddActionDesc("X-First", "1"));
		first.setNextAction(new NextActionDesc(false, true));
		engine.policy(List.of(yes), new HeaderAddActionDesc("X-Second", "1"));
		TestMessage stopped = engine.run(plain("joe@out.com", "ann@corp.com", "Hello"));
		assertEquals("1", stopped.headerCollection().getHeader("X-First").getValue());
		assertTrue(stopped.headerCollection().getHeader("X-Second") == null);
		// Once the stopping rule is inactive, it no longer applies, and the second rule runs.
		first.setActive(false);
		assertTrue(engine.run(plain("joe@out.com", "ann@corp.com", "Hello")).headerCollection().getHeader("X-Second") != null);
	}
}
