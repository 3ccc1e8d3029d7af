/*
 * Sets up a rules-tester harness for tests over a fixed directory, a license stub and in-memory
 * capture of sent mail and saved attachments. Tests call policy to append rules to the one policy
 * group and may replace license, simulation, unwritable or files. They then call run, which joins
 * anonymous service stubs over these fields into a RulesTesterService and returns its processed
 * message. The stubs read the Engine's fields when they are called, so changes made between runs
 * take effect on the next run. mail builds the input Message from its parts.
 */
package msh.app.lib.rulestester;

import jakarta.activation.DataSource;
import jakarta.mail.Part;
import jakarta.mail.Session;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.util.ByteArrayDataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;

import msh.app.lib.Attachment;
import msh.app.lib.AttachmentCollection;
import msh.app.lib.MailAddress;
import msh.app.lib.Message;
import msh.app.lib.MimeHeaderCollection;
import msh.app.lib.Participant;
import msh.app.lib.ParticipantCollection;
import msh.app.lib.ParticipantType;
import msh.app.lib.Rule;
import msh.app.lib.action.AttachmentLoaderService;
import msh.app.lib.action.AttachmentSaverService;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.directoryservice.service.DirectoryServiceCacheQueryService;
import msh.app.lib.external.ScriptSimulation;
import msh.app.lib.helpers.MimeMessageHelper;
import msh.app.lib.license.LicenseTarget;
import msh.app.lib.license.LicenseType;
import msh.app.lib.license.iface.ILicense;
import msh.app.lib.license.iface.ILicenseValid;
import msh.app.lib.log.iface.IMessageProcessingTrace;
import msh.app.lib.protector.ThresholdProtector;
import msh.app.lib.req.iface.IReqDesc;
import msh.app.lib.sendmessage.SendMessageService;
import msh.app.lib.settings.PostfixMilterSettings;
import msh.app.lib.settings.policyrules.PolicyRulesGroup;
import msh.app.lib.templates.Template;
import msh.app.lib.userattributes.DomainAttributes;
import msh.app.lib.userattributes.DomainAttributesList;
import msh.app.lib.userattributes.GroupAttributes;
import msh.app.lib.userattributes.GroupAttributesList;
import msh.app.lib.userattributes.UserAttributes;
import msh.app.lib.userattributes.UsersAttributesList;
import msh.app.license.lib.LicenseValid;
import msh.lib.base.ContextAdapter;
import msh.lib.base.EnvContextAdapter;
import msh.lib.base.iface.IEnvContext;
import msh.lib.base.iface.IVersionInfo;

/**
 * The rules tester as the program joins it, over settings the tests fill in: a directory with the
 * domain corp.com (users ann and bob, group sales with ann), a template "t1", a stored attachment
 * "logo", and in-memory sending, saving and loading.
 */
class Engine {

	/**
	 * Shared with the ThresholdProtector and the RulesTesterService, and read by later log tests
	 * through this field.
	 */
	final ContextAdapter context = new ContextAdapter();
	final PostfixMilterSettings settings = new PostfixMilterSettings();
	final PolicyRulesGroup group = new PolicyRulesGroup("group");
	/**
	 * Every message the sender stub receives, in send order; it is never cleared, so it keeps
	 * growing across runs of the same Engine.
	 */
	final List<MimeMessage> sent = new ArrayList<>();
	/**
	 * Keyed by file name only, with the directory dropped, so two saves under the same name keep
	 * the later bytes.
	 */
	final Map<String, byte[]> saved = new HashMap<>();
	/**
	 * File name whose save throws an IOException; while it is null no save fails, because
	 * equals(null) is false.
	 */
	String unwritable;
	/**
	 * Keyed by the exact path string the loader is asked for, not by file name.
	 */
	final Map<String, byte[]> files = new HashMap<>();
	/**
	 * Starts as a full, valid license; tests may set null or an invalid one before run, which
	 * reads it per call.
	 */
	ILicense license = license(LicenseType.FULL, true);
	ScriptSimulation simulation = ScriptSimulation.defaults();
	/**
	 * Assigned in the constructor because it is built from the context only after the environment
	 * entry is put.
	 */
	final ThresholdProtector thresholds;

	final UsersAttributesList users = new UsersAttributesList(List.of(
			UserAttributes.builder().id("u1").email("ann@corp.com").firstName("Ann").department("Sales").build(),
			UserAttributes.builder().id("u2").email("bob@corp.com").firstName("Bob").build()));
	final GroupAttributesList groups = new GroupAttributesList(
			List.of(new GroupAttributes("g1", "sales@corp.com", "Sales", List.of("u1"))));
	final DomainAttributesList domains = new DomainAttributesList(List.of(new DomainAttributes("d1", "corp.com")));

	/**
	 * The policy group is added once here, so rules later appended by policy show up in the
	 * settings through the same group object.
	 */
	Engine() {
		context.put(IEnvContext.class, new EnvContextAdapter());
		thresholds = new ThresholdProtector(context, new TestThresholdStorage());
		settings.getPolicyRules().getActions().add(group);
		settings.getTemplateDescCollection().putTemplate(template("t1", "<p>Disclaimer for {message:subject}</p>",
				"Disclaimer for {message:subject}"));
	}

	/**
	 * Body ids get "h" and "t" appended to the id, so "t1" gives bodies "t1h" and "t1t"; the name
	 * equals the id.
	 */
	static Template template(String id, String html, String text) {
		return Template.builder().id(id).name(id)
				.html(Template.TemplateBody.builder().id(id + "h").content(html).build())
				.text(Template.TemplateBody.builder().id(id + "t").content(text).build())
				.build();
	}

	/**
	 * A policy rule in the group, with the given actions and conditions (all must match).
	 */
	Rule policy(List<IReqDesc> conditions, IActionDesc... actions) {
		// The name counts the rules already in the group before this one is added, so the first
		// rule is "rule 0" and the second "rule 1".
		Rule rule = new Rule("rule " + group.getActions().size());
		// Actions are added in argument order, and the rule is appended after any earlier rules in
		// the group.
		List.of(actions).forEach(rule.getActions()::add);
		conditions.forEach(rule.getConditions()::add);
		group.getActions().add(rule);
		return rule;
	}

	TestMessage run(Message message) {
		// The directory stub returns the Engine's user, group and domain lists as they stand when
		// it is queried.
		DirectoryServiceCacheQueryService directory = new DirectoryServiceCacheQueryService() {
			@Override public UsersAttributesList getUsersAttributesList() { return users; }
			@Override public GroupAttributesList getGroupAttributesList() { return groups; }
			@Override public DomainAttributesList getDomainAttributesList() { return domains; }
		};
		SendMessageService sender = new SendMessageService() {
			// The trace is ignored; the stub only records what is sent.
			@Override public void setMessageProcessingTrace(IMessageProcessingTrace trace) { }
			@Override public void send(MimeMessage mimeMessage) { sent.add(mimeMessage); }
		};
		AttachmentSaverService saver = new AttachmentSaverService() {
			@Override public boolean prepareDirectory(File dir) { return true; }
			// The Part overload delegates to the stream overload, so both paths go through the
			// unwritable check and land in saved.
			@Override public void save(File file, Part part) throws Exception { save(file, part.getInputStream()); }
			@Override public void save(File file, InputStream in) throws Exception {
				// Only the name is compared, so a matching name fails in any directory.
				if (file.getName().equals(unwritable)) throw new IOException("No space left on device");
				saved.put(file.getName(), in.readAllBytes());
			}
		};
		// An unknown path yields an empty Optional; a known one is served as octet-stream and
		// named by its last segment, so "/x/logo.png" becomes "logo.png".
		AttachmentLoaderService loader = path -> Optional.ofNullable(files.get(path)).map(bytes -> {
			ByteArrayDataSource source = new ByteArrayDataSource(bytes, "application/octet-stream");
			source.setName(new File(path).getName());
			return (DataSource) source;
		});
		return new RulesTesterService(context, settings, license, directory, thresholds, sender,
				new RulesTesterProcessRunnerService(simulation), saver, loader).proceed(message);
	}

	/**
	 * A message as the mail server hands it over: parsed from its bytes, with the envelope of its
	 * From, To and Cc addresses plus the given Bcc ones.
	 */
	static Message mail(String from, String to, String cc, String subject, String text, String html,
			MimeHeaderCollection headers, List<Attachment> attachments, String... bcc) {
		// The built message is written to bytes and parsed back under a new Session, so the tested
		// code gets parts and headers as parsed from bytes. Any failure is wrapped in an
		// IllegalStateException.
		try {
			AttachmentCollection files = new AttachmentCollection();
			files.addAll(attachments);
			MimeMessage built = MimeMessageHelper.builder().from(from).to(to).cc(cc).subject(subject).text(text)
					.html(html).headers(headers).attachments(files).build();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			built.writeTo(out);
			Properties properties = new Properties();
			properties.setProperty("mail.host", "localhost");
			MimeMessage parsed = new MimeMessage(Session.getInstance(properties), new ByteArrayInputStream(out.toByteArray()));
			// The envelope holds the sender first, then the To, Cc and Bcc addresses in that
			// order.
			ParticipantCollection envelope = new ParticipantCollection();
			envelope.add(new Participant(ParticipantType.FROM, MailAddress.from(from)));
			addAll(envelope, ParticipantType.TO, to);
			addAll(envelope, ParticipantType.CC, cc);
			List.of(bcc).forEach(address -> envelope.add(new Participant(ParticipantType.BCC, MailAddress.from(address))));
			// Every message gets the same queue id "Q1", which the log test expects after the
			// message id.
			return new Message("Q1", parsed, envelope);
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * Short form with no Cc, no HTML body, no extra headers and no Bcc.
	 */
	static Message mail(String from, String to, String subject, String text, Attachment... attachments) {
		return mail(from, to, null, subject, text, null, new MimeHeaderCollection(), List.of(attachments));
	}

	private static void addAll(ParticipantCollection envelope, ParticipantType type, String addresses) {
		// A null or blank address string adds nothing; otherwise each parsed recipient is turned
		// back into a MailAddress from its text.
		if (addresses != null && !addresses.isBlank()) {
			MailAddress.parseRecipients(addresses).forEach(
					address -> envelope.add(new Participant(type, MailAddress.from(address.toString()))));
		}
	}

	static ILicense license(LicenseType type, boolean valid) {
		return new ILicense() {
			// An invalid license gives the reason "expired", which the licence test finds in the
			// trace; a valid one gives an empty reason.
			@Override public ILicenseValid getLicenseValid() { return new LicenseValid(valid, valid ? "" : "expired"); }
			@Override public LicenseType getLicenseType() { return type; }
			// The expiry date is always one day after the current day, so only the valid flag
			// decides validity here.
			@Override public LocalDate getExpiryDate() { return LocalDate.now().plusDays(1); }
			@Override public String getApplicationId() { return "test"; }
			@Override public String getLicensedTo() { return "test"; }
			@Override public String getLicenseId() { return "test"; }
			@Override public LicenseTarget getLicenseTarget() { return null; }
			@Override public IVersionInfo getVersionLimit() { return null; }
		};
	}
}
