/*
 * Drives the test Engine: each case installs actions as a policy or as rules in engine.settings,
 * runs messages built with mail, and checks the returned TestMessage. The checked parts are
 * subject, recipients, text and html bodies, headers, attachments, the MIME after processing and
 * the trace. Outgoing mail is read from engine.sent, saved attachment bytes from engine.saved, and
 * files offered to attach come from engine.files. Most cases use a fresh Engine, so sent mail and
 * reply counters start empty.
 */
package msh.app.lib.rulestester;

import static msh.app.lib.rulestester.Engine.mail;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jakarta.mail.internet.MimeMessage;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;

import msh.app.lib.Attachment;
import msh.app.lib.AttachmentCollection;
import msh.app.lib.ComparisonType;
import msh.app.lib.DisclaimerPositionType;
import msh.app.lib.EncodingConvertType;
import msh.app.lib.Header;
import msh.app.lib.MilterHandlerStatus;
import msh.app.lib.MimeHeader;
import msh.app.lib.MimeHeaderCollection;
import msh.app.lib.ModifyMessageSubjectType;
import msh.app.lib.ParticipantType;
import msh.app.lib.SizeUnit;
import msh.app.lib.TemplatePosition;
import msh.app.lib.TemplatePositionType;
import msh.app.lib.action.desc.AddDisclaimerActionDesc;
import msh.app.lib.action.desc.AddSignatureActionDesc;
import msh.app.lib.action.desc.AttachAddActionDesc;
import msh.app.lib.action.desc.AttachCompressActionDesc;
import msh.app.lib.action.desc.AttachRemoveNameActionDesc;
import msh.app.lib.action.desc.AttachRemoveSizeActionDesc;
import msh.app.lib.action.desc.AttachRemoveTypeActionDesc;
import msh.app.lib.action.desc.AttachSaveActionDesc;
import msh.app.lib.action.desc.AttachStripActionDesc;
import msh.app.lib.action.desc.AutoreplyMessageActionDesc;
import msh.app.lib.action.desc.BlockMessageActionDesc;
import msh.app.lib.action.desc.ForwardMessageActionDesc;
import msh.app.lib.action.desc.HeaderAddActionDesc;
import msh.app.lib.action.desc.HeaderRemoveActionDesc;
import msh.app.lib.action.desc.HeaderReplaceActionDesc;
import msh.app.lib.action.desc.MoveAllRecipientsToBccActionDesc;
import msh.app.lib.action.desc.NewMessageActionDesc;
import msh.app.lib.action.desc.RecipientAddActionDesc;
import msh.app.lib.action.desc.RecipientRemoveActionDesc;
import msh.app.lib.action.desc.RunExecActionDesc;
import msh.app.lib.action.desc.SubjectModifyActionDesc;
import msh.app.lib.action.desc.SubjectRewriteActionDesc;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.attachments.StoredAttachment;
import msh.app.lib.helpers.MimeAttachmentsHelper;
import msh.app.lib.helpers.MimeMessageHtmlExtractor;
import msh.app.lib.iface.MilterHandlerStatusType;
import msh.app.lib.protector.MessageCountProtectionReqDesc;
import msh.app.lib.req.desc.AllMessagesReqDesc;
import msh.app.lib.settings.autoresponderrules.AutoresponderRule;
import msh.app.lib.settings.disclaimerrules.DisclaimerRule;
import msh.app.lib.settings.signaturerules.SignatureRule;
import msh.app.lib.templates.AutoreplySubjectUseType;
import msh.app.lib.templates.ContentFormatType;
import msh.lib.base.IntervalUnitType;
import msh.lib.base.SearchPatternType;

/**
 * Each kind of action changes the processed message, or sends one, as it says.
 */
class ActionsTest {

	/**
	 * Installs the actions with an empty first list and runs one message with subject "Hello" and
	 * text "Hello world".
	 */
	private static TestMessage apply(Engine engine, String from, String to, Attachment[] files, IActionDesc... actions) {
		engine.policy(List.of(), actions);
		return engine.run(mail(from, to, "Hello", "Hello world", files));
	}

	private static TestMessage apply(IActionDesc... actions) {
		// The default message has two To recipients and no attachments.
		return apply(new Engine(), "joe@out.com", "ann@corp.com, bob@corp.com", new Attachment[0], actions);
	}

	private static TestMessage withFiles(Engine engine, IActionDesc... actions) {
		// A 5000-byte PDF, which is over 1 KB, and a 4-byte text file, which is under it, let the
		// size, name, type and compress actions each pick one file.
		return apply(engine, "joe@out.com", "ann@corp.com", new Attachment[] {
				Attachment.of("big.pdf", new byte[5000], "application/pdf"),
				Attachment.of("note.txt", "note".getBytes(), "text/plain") }, actions);
	}

	private static String names(AttachmentCollection attachments) {
		return attachments.stream().map(Attachment::fileName).collect(Collectors.joining(","));
	}

	private static void assertBefore(String text, String first, String second) {
		// If first is missing, or second is missing (its index is -1), the condition is false, so
		// the check also asserts that both strings are present.
		assertTrue(text.contains(first) && text.indexOf(first) < text.indexOf(second), text);
	}

	private static String header(TestMessage message, String name) {
		// Returns null for an absent header, so tests can assert that a header was removed or
		// never added.
		return message.headerCollection().getHeader(name) == null ? null : message.headerCollection().getHeader(name).getValue();
	}

	@Test
	void blockSetsEachStatusAndSkipsTheOtherRuleKinds() {
		// Covers the five named statuses plus one built from a custom SMTP code, enhanced code and
		// text.
		for (MilterHandlerStatus status : List.of(MilterHandlerStatus.ACCEPT, MilterHandlerStatus.CONTINUE,
				MilterHandlerStatus.DISCARD, MilterHandlerStatus.REJECT, MilterHandlerStatus.TEMPFAIL,
				new MilterHandlerStatus("550", "5.7.1", "Refused"))) {
			Engine engine = new Engine();
			DisclaimerRule disclaimer = new DisclaimerRule("disclaimer");
			disclaimer.getActions().add(new AddDisclaimerActionDesc("t1", EncodingConvertType.ENCODING_FROM_MESSAGE, DisclaimerPositionType.BOTTOM));
			engine.settings.getDisclaimerRules().getActions().add(disclaimer);
			TestMessage result = apply(engine, "joe@out.com", "ann@corp.com", new Attachment[0], new BlockMessageActionDesc(status));
			assertEquals(status.getType().toString(), result.status());
			// Only statuses other than ACCEPT and CONTINUE count as blocking; for those, the
			// disclaimer rule must not add its text.
			boolean blocking = !List.of(MilterHandlerStatusType.ACCEPT, MilterHandlerStatusType.CONTINUE).contains(status.getType());
			assertEquals(blocking, !result.text().contains("Disclaimer for Hello"));
		}
	}

	@Test
	void subjectAndHeaders() {
		// The subject goes "Hello", then "[EXT] Hello" after the prepend. The rewrite pattern
		// "world$" does not match the subject, so it is unchanged. The header replace then gives
		// "Replaced [EXT] Hello". X-Added gets the attachment count "0", replacing X-Absent does
		// not create it, and the wildcard removes MIME-Version.
		TestMessage result = apply(new SubjectModifyActionDesc("[EXT]", ModifyMessageSubjectType.PREPEND_TEXT),
				new SubjectRewriteActionDesc("world$", "{message:envelope:sender}"),
				new HeaderAddActionDesc("X-Added", "{message:attachments:count}"),
				new HeaderReplaceActionDesc("Subject", "Replaced {message:subject}"),
				new HeaderReplaceActionDesc("X-Absent", "x"),
				new HeaderRemoveActionDesc("MIME-*", SearchPatternType.WILDCARDS));
		assertEquals("Replaced [EXT] Hello", result.subject());
		assertEquals("0", header(result, "X-Added"));
		assertNull(header(result, "X-Absent"));
		assertNull(header(result, "MIME-Version"));

		TestMessage rewritten = apply(new SubjectRewriteActionDesc("^Hel+o$", "Re: {message:envelope:sender}"),
				new SubjectModifyActionDesc("[checked]", ModifyMessageSubjectType.APPEND_TEXT));
		assertEquals("Re: joe@out.com [checked]", rewritten.subject());

		// the sender's subject stays as sent, and a variable's value is no group reference
		Engine engine = new Engine();
		engine.policy(List.of(), new SubjectRewriteActionDesc("^", "[EXT] "));
		// The braces in the incoming subject are not treated as a variable; "^" only puts the
		// prefix in front.
		assertEquals("[EXT] Invoice {2024}", engine.run(mail("joe@out.com", "ann@corp.com", "Invoice {2024}", "x")).subject());
		engine = new Engine();
		engine.policy(List.of(), new SubjectRewriteActionDesc("^.*$", "Fwd: {message:subject}"));
		// The "$5" in the substituted subject is inserted literally, not read as a regex group
		// reference.
		assertEquals("Fwd: Pay $5", engine.run(mail("joe@out.com", "ann@corp.com", "Pay $5", "x")).subject());

		// a message without a subject leaves the variables working for the next one
		engine = new Engine();
		engine.policy(List.of(), new HeaderAddActionDesc("X-Subject", "Subject: {message:subject}"));
		// The first run has no subject; the second still gets "Subject: Hello", which shows the
		// first did not break variable expansion.
		engine.run(mail("joe@out.com", "ann@corp.com", null, "x"));
		assertEquals("Subject: Hello", header(engine.run(mail("joe@out.com", "ann@corp.com", "Hello", "x")), "X-Subject"));
	}

	@Test
	void recipients() {
		// carl is added as Cc, and bob is removed from To only, matched by the wildcard "bob@*".
		TestMessage result = apply(new RecipientAddActionDesc("carl@corp.com", ParticipantType.CC),
				RecipientRemoveActionDesc.builder().emailAddress("bob@*").matchUsing(SearchPatternType.WILDCARDS)
						.removeFrom(List.of(ParticipantType.TO)).build());
		assertEquals("ann@corp.com", result.to());
		assertEquals("carl@corp.com", result.cc());

		// a Bcc recipient leaves the To header as it was
		Engine engine = new Engine();
		engine.policy(List.of(), RecipientRemoveActionDesc.builder().emailAddress("hidden@corp.com").build());
		TestMessage bcc = engine.run(mail("joe@out.com", "Ann <ann@corp.com>", null, "Hello", "x", null,
				new MimeHeaderCollection(), List.of(), "hidden@corp.com"));
		assertEquals("Ann <ann@corp.com>", bcc.to());

		TestMessage moved = apply(new MoveAllRecipientsToBccActionDesc());
		// After moving everyone to Bcc, both To and Cc come back as empty strings.
		assertEquals("", moved.to());
		assertEquals("", moved.cc());
	}

	@Test
	void attachments() throws Exception {
		Engine engine = new Engine();
		// The added file's path uses a subject variable, so "/srv/files/{message:subject}.csv"
		// resolves to this entry.
		engine.files.put("/srv/files/Hello.csv", "a,b".getBytes());
		StoredAttachment logo = StoredAttachment.create("logo", "logo.png", "image/png", new byte[] {1, 2, 3});
		engine.settings.getAttachmentDescCollection().putAttachment(logo);
		TestMessage added = withFiles(engine, new AttachAddActionDesc("/srv/files/{message:subject}.csv"),
				AttachAddActionDesc.forStoredAttachment(logo.id()));
		// Added files follow the existing attachments, in the order of the actions.
		assertEquals("big.pdf,note.txt,Hello.csv,logo.png", names(added.attachmentsCollection()));

		// "*.pdf" removes big.pdf; greater than 1 KB removes big.pdf again; the exact type
		// text/plain removes note.txt.
		assertEquals("note.txt", names(withFiles(new Engine(), new AttachRemoveNameActionDesc("*.pdf", SearchPatternType.WILDCARDS)).attachmentsCollection()));
		assertEquals("note.txt", names(withFiles(new Engine(), new AttachRemoveSizeActionDesc(1, SizeUnit.KB, ComparisonType.GT)).attachmentsCollection()));
		assertEquals("big.pdf", names(withFiles(new Engine(), new AttachRemoveTypeActionDesc("text/plain", SearchPatternType.EXACT)).attachmentsCollection()));

		TestMessage compressed = withFiles(new Engine(), new AttachCompressActionDesc(1, SizeUnit.KB, "", ""));
		// Only the file over 1 KB is zipped, and the zip follows the unchanged note.txt.
		assertEquals("note.txt,big.pdf.zip", names(compressed.attachmentsCollection()));
		MimeMessage after = new MimeMessage(null, new ByteArrayInputStream(compressed.mimeAfter()));
		// The last attachment part of the processed MIME is opened as a zip; it must hold big.pdf
		// with all 5000 bytes.
		try (ZipInputStream zip = new ZipInputStream(MimeAttachmentsHelper.attachmentParts(after).getLast().getInputStream())) {
			assertEquals("big.pdf", zip.getNextEntry().getName());
			assertEquals(5000, zip.readAllBytes().length);
		}

		Engine saving = new Engine();
		TestMessage saved = withFiles(saving, new AttachSaveActionDesc("/srv/saved/{message:envelope:sender}"));
		assertEquals("big.pdf,note.txt", names(saved.attachmentsCollection()));
		// Saving leaves both attachments in the message and records note.txt's bytes under its
		// file name.
		assertArrayEquals("note".getBytes(), saving.saved.get("note.txt"));

		Engine stripping = new Engine();
		stripping.settings.getTemplateDescCollection().putTemplate(Engine.template("strip",
				"<p>Removed: {message:attachments:filenames}</p>", "Removed: {message:attachments:filenames}"));
		TestMessage stripped = withFiles(stripping, new AttachStripActionDesc("/srv/strip", "strip", "false"));
		// Stripping removes both files, saves both, and inserts the template's file list before
		// the original text.
		assertEquals("", names(stripped.attachmentsCollection()));
		assertEquals(2, stripping.saved.size());
		assertBefore(stripped.text(), "Removed: big.pdf,note.txt", "Hello world");

		// when a later attachment cannot be saved, the earlier one stays in the message too
		stripping = new Engine();
		// Saving note.txt fails. Both parts stay in the processed MIME, and the "Removed" notice
		// is not inserted. A disclaimer action follows the strip in the same policy.
		stripping.unwritable = "note.txt";
		stripping.settings.getTemplateDescCollection().putTemplate(Engine.template("strip", "<p>Removed</p>", "Removed"));
		stripped = withFiles(stripping, new AttachStripActionDesc("/srv/strip", "strip", "false"),
				new AddDisclaimerActionDesc("t1", EncodingConvertType.ENCODING_FROM_MESSAGE, DisclaimerPositionType.BOTTOM));
		after = new MimeMessage(null, new ByteArrayInputStream(stripped.mimeAfter()));
		assertEquals(2, MimeAttachmentsHelper.attachmentParts(after).size());
		assertFalse(stripped.text().contains("Removed"), stripped.text());
	}

	@Test
	void disclaimerAndSignature() {
		Engine engine = new Engine();
		DisclaimerRule top = new DisclaimerRule("top");
		top.getActions().add(new AddDisclaimerActionDesc("t1", EncodingConvertType.ENCODING_FROM_MESSAGE, DisclaimerPositionType.TOP));
		engine.settings.getDisclaimerRules().getActions().add(top);
		TestMessage result = engine.run(mail("joe@out.com", "ann@corp.com", null, "Hi", "Body text", "<html><body><p>Body html</p></body></html>",
				new MimeHeaderCollection(), List.of()));
		// With both bodies present, the top disclaimer comes before the body in the text part and
		// in the HTML part.
		assertBefore(result.text(), "Disclaimer for Hi", "Body text");
		assertBefore(result.html(), "Disclaimer for Hi", "Body html");

		// at the bottom; a message that already holds the disclaimer gets none
		top.setActive(false);
		engine.settings.getTemplateDescCollection().putTemplate(Engine.template("legal", "<p>Legal notice applies</p>", "Legal notice applies"));
		DisclaimerRule bottom = new DisclaimerRule("bottom");
		bottom.getActions().add(new AddDisclaimerActionDesc("legal", EncodingConvertType.ENCODING_FROM_MESSAGE, DisclaimerPositionType.BOTTOM));
		engine.settings.getDisclaimerRules().getActions().add(bottom);
		result = engine.run(mail("joe@out.com", "ann@corp.com", "Hi", "Body text"));
		assertTrue(result.text().startsWith("Body text") && result.text().contains("Legal notice applies"), result.text());
		result = engine.run(mail("joe@out.com", "ann@corp.com", "Hi", "Body text\r\nLegal notice applies"));
		// split with limit -1 counts occurrences; exactly one means the existing notice was not
		// added a second time.
		assertEquals(1, result.text().split("Legal notice", -1).length - 1, result.text());
		// one cut short and changed is added again
		String words = "w1 w2 w3 w4 w5 w6 w7 w8 w9 w10 w11 w12 w13 w14 w15 w16 w17 w18 w19 w20";
		engine.settings.getTemplateDescCollection().putTemplate(Engine.template("legal", "<p>" + words + "</p>", words));
		// The body holds the first 15 of 20 words with w3 replaced by "x", so it does not count as
		// the disclaimer and the full 20 words are added.
		result = engine.run(mail("joe@out.com", "ann@corp.com", "Hi", "Body text\r\nw1 w2 x w4 w5 w6 w7 w8 w9 w10 w11 w12 w13 w14 w15"));
		assertTrue(result.text().contains(words), result.text());

		// a disclaimer with an image keeps an HTML-only body HTML
		engine = new Engine();
		engine.settings.getTemplateDescCollection().putTemplate(Engine.template("logo",
				"<p>Legal notice</p><img src=\"data:image/png;base64,AQID\">", "Legal notice"));
		DisclaimerRule logo = new DisclaimerRule("logo");
		logo.getActions().add(new AddDisclaimerActionDesc("logo", EncodingConvertType.ENCODING_FROM_MESSAGE, DisclaimerPositionType.BOTTOM));
		engine.settings.getDisclaimerRules().getActions().add(logo);
		// The html-only message (no text body) gets the notice with its data-URI image after the
		// body, and the result is still read as HTML.
		result = engine.run(mail("joe@out.com", "ann@corp.com", null, "Hi", null, "<html><body><p>Body html</p></body></html>",
				new MimeHeaderCollection(), List.of()));
		assertBefore(result.html(), "Body html", "Legal notice");

		engine = new Engine();
		engine.settings.getTemplateDescCollection().putTemplate(Engine.template("sig", "<p>{user:firstname}</p>", "-- {user:firstname} ({user:department})"));
		SignatureRule auto = new SignatureRule("auto");
		auto.getActions().add(new AddSignatureActionDesc("sig", EncodingConvertType.ENCODING_FROM_MESSAGE));
		engine.settings.getSignatureRules().getActions().add(auto);
		result = engine.run(mail("ann@corp.com", "joe@out.com", "Hi", "Thanks\r\n-----Original Message-----\r\nhi"));
		// With the default position, the signature goes in before the quoted "-----Original
		// Message-----" block, not at the very end.
		assertBefore(result.text(), "-- Ann (Sales)", "Original Message");

		auto.getActions().clear();
		// A FIXED position replaces the "[sig]" marker in place, keeping the lines before and
		// after it.
		auto.getActions().add(new AddSignatureActionDesc("sig", EncodingConvertType.ENCODING_FROM_MESSAGE,
				new TemplatePosition(TemplatePositionType.FIXED, "[sig]")));
		result = engine.run(mail("ann@corp.com", "joe@out.com", "Hi", "Dear Joe,\r\n[sig]\r\nP.S. more"));
		assertTrue(result.text().contains("Dear Joe,\r\n-- Ann (Sales)\r\nP.S."), result.text());
	}

	@Test
	void forwardNewMessageAndAutoreply() throws Exception {
		Engine engine = new Engine();
		ForwardMessageActionDesc forward = new ForwardMessageActionDesc("archive@corp.com", "boss@corp.com", "Fwd: {message:subject}", "t1");
		NewMessageActionDesc note = new NewMessageActionDesc();
		note.setFrom("robot@corp.com");
		note.setTo("{message:envelope:sender}");
		note.setSubject("Got {message:subject}");
		note.setTemplateId("t1");
		withFiles(engine, forward, note);
		// One message per action, in action order: the forward first, then the new message.
		assertEquals(2, engine.sent.size());
		MimeMessage forwarded = engine.sent.getFirst();
		assertEquals("Fwd: Hello", forwarded.getSubject());
		assertEquals("boss@corp.com", forwarded.getHeader("To", ","));
		// Each outgoing kind is marked in the X_MSH_TYPE header: forward, new-message or
		// auto-reply.
		assertEquals("forward", forwarded.getHeader(Header.X_MSH_TYPE.getValue(), ","));
		String text = MimeMessageHtmlExtractor.extract(forwarded, ContentFormatType.TEXT).orElse("");
		assertBefore(text, "Disclaimer for Hello", "Hello world");
		assertEquals("big.pdf,note.txt", names(MimeAttachmentsHelper.extractAttachments(forwarded)));
		MimeMessage created = engine.sent.get(1);
		assertEquals("Got Hello", created.getSubject());
		assertEquals("joe@out.com", created.getHeader("To", ","));
		assertEquals("new-message", created.getHeader(Header.X_MSH_TYPE.getValue(), ","));

		// autoreply from the matched recipient, at most once per day to the same sender
		engine = new Engine();
		AutoresponderRule autoresponder = new AutoresponderRule("away");
		autoresponder.getConditions().add(new AllMessagesReqDesc());
		AutoreplyMessageActionDesc reply = autoresponder.getAutoreplyMessageAction();
		reply.setTemplateId("t1");
		reply.setSubjectUseType(AutoreplySubjectUseType.USE_THIS_SUBJECT);
		reply.setSubjectThis("Away: {message:subject}");
		// The protection allows one reply per sender per day, so the second run from joe sends
		// nothing and sent stays at 1.
		reply.setProtection(new MessageCountProtectionReqDesc(true, 1, 1, IntervalUnitType.DAY));
		engine.settings.getAutoresponderRules().getActions().add(autoresponder);
		engine.run(mail("joe@out.com", "ann@corp.com", "Hello", "x"));
		engine.run(mail("joe@out.com", "ann@corp.com", "Again", "x"));
		assertEquals(1, engine.sent.size());
		MimeMessage autoreply = engine.sent.getFirst();
		assertEquals("ann@corp.com", autoreply.getHeader("From", ","));
		assertEquals("joe@out.com", autoreply.getHeader("To", ","));
		assertEquals("auto-reply", autoreply.getHeader(Header.X_MSH_TYPE.getValue(), ","));
		assertEquals("Away: Hello", autoreply.getSubject());
		assertTrue(MimeMessageHtmlExtractor.extract(autoreply, ContentFormatType.TEXT).orElse("").contains("Disclaimer for Hello"));

		// the engine leaves its own mail alone
		TestMessage own = engine.run(mail("ann@corp.com", "joe@out.com", null, "Auto", "y", null,
				MimeHeaderCollection.of(MimeHeader.AUTO_REPLY_MESSAGE), List.of()));
		// A message carrying the AUTO_REPLY_MESSAGE header triggers no new reply, and its trace
		// says it was skipped.
		assertEquals(1, engine.sent.size());
		assertTrue(own.finalTrace().contains("skipping"), own.finalTrace());
	}

	@Test
	void runExecutable() {
		TestMessage result = apply(new RunExecActionDesc("/usr/local/bin/notify", "--from {message:envelope:sender} \"two words\"", false));
		// The trace shows the program as not run in sync mode, with the sender variable expanded
		// and the quoted "two words" passed without its quotes.
		assertTrue(result.finalTrace().contains("not executing (sync): /usr/local/bin/notify --from joe@out.com two words"),
				result.finalTrace());
		assertFalse(result.finalTrace().contains("exception"));
	}
}
