package msh.pm.admin.data.receiver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import msh.app.lib.DiagnosticLogsConfig;
import msh.app.lib.ac.AccessControl;
import msh.app.lib.ac.AccessControlUser;
import msh.app.lib.directoryservice.config.OpenLdapConfig;
import msh.app.lib.license.LicenseTarget;
import msh.app.lib.license.LicenseTargetType;
import msh.app.lib.license.LicenseType;
import msh.app.lib.settings.GetServerSettingsResponse;
import msh.app.lib.settings.PostfixMilterSettings;
import msh.app.lib.ui.panel.content.events.MessageEventRequest;
import msh.app.lib.ui.panel.content.events.MessageEventsByFilterRequest;
import msh.app.lib.ui.panel.content.events.MessageEventsByFilterResponse;
import msh.app.lib.ui.panel.content.events.MessageEventsRequest;
import msh.app.lib.ui.panel.content.events.MessageEventsResponse;
import msh.app.lib.ui.panel.content.events.message.MessageEventEntry;
import msh.app.lib.ui.panel.content.license.LicenseFromServerResponse;
import msh.app.lib.ui.panel.content.userattributes.DirectoryAttributesRequest;
import msh.app.lib.ui.panel.content.userattributes.DirectoryAttributesResponse;
import msh.app.lib.userattributes.UserAttributes;
import msh.app.license.lib.dto.LicenseDto;
import msh.lib.base.ServerDesc;
import msh.lib.base.UserCredentials;
import msh.lib.base.VersionInfo;
import msh.lib.base.dispatcher.iface.IDispatchCmd;
import msh.lib.base.dispatcher.iface.IDispatchListener;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IUIMessageHandler;
import msh.lib.ui.panel.datareq.DataDispatcher;
import msh.pm.admin.context.Context;
import msh.pm.admin.context.UIEnvContext;
import msh.stubs.LdapStub;
import msh.stubs.ServerStub;

/**
 * The admin's remote jobs, through its own receiver and sender, against the server, MTA and LDAP
 * stand-ins of stubs/ started here on localhost.
 */
class RemoteJobsTest {

	static InMemoryDirectoryServer ldap;

	@TempDir
	Path data;
	ServerStub server;
	ServerDesc desc;
	RemoteDataReceiver receiver;
	RemoteDataSender sender;
	final List<IDispatchCmd> responses = new CopyOnWriteArrayList<>();
	final IDispatchListener listener = responses::add;

	@BeforeAll
	static void startDirectoryAndAdmin() throws Exception {
		ldap = LdapStub.start(0);
		IContext context = Context.getInstance();
		context.put(ObjectMapper.class, new ObjectMapper().registerModule(new JavaTimeModule()));
		context.put(IUIMessageHandler.class, new IUIMessageHandler() {
			@Override public void showException(Exception ex) { throw new AssertionError(ex); }
			@Override public void showInformationMessage(String message) { }
			@Override public void showErrorMessage(String message) { throw new AssertionError(message); }
			@Override public boolean showConfirmBox(String message) { return true; }
			@Override public int showConfirmBox(String message, int optionType) { return 0; }
		});
	}

	@AfterAll
	static void stopDirectory() {
		ldap.shutDown(true);
	}

	@BeforeEach
	void startServer() throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		server = new ServerStub(data);
		server.start(port);
		desc = new ServerDesc("127.0.0.1", port);
		receiver = new RemoteDataReceiver(Context.getInstance());
		sender = new RemoteDataSender(Context.getInstance());
		DataDispatcher.getInstance().registerResponseListener(listener);
	}

	@AfterEach
	void stopServer() throws Exception {
		DataDispatcher.getInstance().unregisterResponseListener(listener);
		server.stop();
	}

	<T> T last(Class<T> type) {
		return responses.reversed().stream().filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
	}

	static <T> T await(Supplier<T> poll) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			T value = poll.get();
			if (value != null) {
				return value;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no result within 10 s");
	}

	GetServerSettingsResponse connect() {
		GetServerSettingsResponse response = receiver.getServerSettingsResponse(desc);
		assertNull(response.getException());
		return response;
	}

	@Test
	void connectingReadsTheSettingsTheDemoLicenceAndTheLicenceId() throws Exception {
		GetServerSettingsResponse response = connect();

		assertTrue(desc.isConnected());
		// nothing saved yet: the defaults
		assertEquals(DiagnosticLogsConfig.builder().build(), response.getSettings().getServerConfig().getDiagnosticLogsConfig());
		assertEquals(LicenseType.DEMO, response.getLicense().getLicenseType());
		assertTrue(response.getLicense().getLicenseValid().getValue());
		// the id the server keeps in its data folder, and the one the demo licence was written for
		String id = Files.readString(data.resolve("license.id"));
		assertEquals(id, response.getLicenseId());
		assertEquals(id, response.getLicense().getLicenseId());
		assertTrue(response.getUsersAttributesList().isEmpty());
	}

	@Test
	void savedSettingsComeBackAndTheirAccessControlGuardsTheServer() {
		PostfixMilterSettings settings = (PostfixMilterSettings) connect().getSettings();
		DiagnosticLogsConfig diagnostics = DiagnosticLogsConfig.builder().diagnosticsEnabled(true).logsOld(48).build();
		settings.getServerConfig().setDiagnosticLogsConfig(diagnostics);
		AccessControlUser user = new AccessControlUser();
		user.setCredentials(new UserCredentials("admin", "hash-of-the-password"));
		AccessControl accessControl = (AccessControl) settings.getAccessControl();
		accessControl.getUsers().add(user);
		accessControl.setEnabled(true);
		sender.saveServerSettings(desc, settings);

		GetServerSettingsResponse anonymous = receiver.getServerSettingsResponse(desc);
		assertEquals("Authentication fail. Wrong login or password.", anonymous.getException().getCause().getMessage());
		assertFalse(desc.isConnected());
		desc.setUserCredentials(new UserCredentials("admin", "another-hash"));
		assertNotNull(receiver.getServerSettingsResponse(desc).getException());

		desc.setUserCredentials(new UserCredentials("admin", "hash-of-the-password"));
		assertEquals(diagnostics, connect().getSettings().getServerConfig().getDiagnosticLogsConfig());
	}

	@Test
	void aMadeUpKeyIsRefused(@TempDir Path dir) throws Exception {
		String id = connect().getLicenseId();
		LicenseDto key = new LicenseDto(LicenseType.FULL, LocalDate.now().plusYears(1), new UIEnvContext().getAppID(), id,
				"Someone", new LicenseTarget(LicenseTargetType.SERVER, 0), new VersionInfo(4, 0, 0), "made-up");
		Path file = dir.resolve("license.key");
		Files.write(file, new ObjectMapper().registerModule(new JavaTimeModule()).writeValueAsBytes(key));

		sender.uploadLicenseKey(desc, file.toString(), null);

		LicenseFromServerResponse response = last(LicenseFromServerResponse.class);
		assertFalse(response.getLicense().getLicenseValid().getValue());
		assertEquals("Digital signature check failed.", response.getLicense().getLicenseValid().getReason());
		assertEquals(id, response.getLicenseId());
		assertFalse(connect().getLicense().getLicenseValid().getValue());
	}

	@Test
	void usersAreSyncedFromTheDirectoryAndListed() throws Exception {
		PostfixMilterSettings settings = (PostfixMilterSettings) connect().getSettings();
		var config = new OpenLdapConfig("localhost", ldap.getListenPort(), LdapStub.BIND_DN, LdapStub.PASSWORD,
				LdapStub.BASE_DN, "", "", false);
		assertTrue(receiver.testDirectoryConnection(desc, config).success());
		settings.setDirectoryConfig(config);
		sender.saveServerSettings(desc, settings);

		sender.triggerUsersAttributeUpdate(desc);

		DirectoryAttributesResponse lists = await(() -> {
			receiver.proceed(DirectoryAttributesRequest.forServer(desc));
			var response = last(DirectoryAttributesResponse.class);
			return response.getUsersAttributesList().isEmpty() ? null : response;
		});
		assertEquals(List.of("alice@example.org", "bob@example.org", "carol@example.org"),
				lists.getUsersAttributesList().stream().map(UserAttributes::email).sorted().toList());
		assertEquals(List.of("alice", "bob"), lists.getGroupAttributesList().get(0).memberIds());
		assertEquals("example.org", lists.getDomainAttributesList().get(0).name());
	}

	@Test
	void anInboxMessageIsProcessedAndItsEventLogAndBodiesAreFound() throws Exception {
		PostfixMilterSettings settings = (PostfixMilterSettings) connect().getSettings();
		settings.getServerConfig().setDiagnosticLogsConfig(
				DiagnosticLogsConfig.builder().diagnosticsEnabled(true).dumpMessagesEnabled(true).build());
		sender.saveServerSettings(desc, settings);

		Files.writeString(data.resolve("inbox").resolve("report.eml"), """
				From: Alice <alice@example.org>
				To: bob@example.org
				Subject: Quarterly report draft

				Hello Bob
				""".replace("\n", "\r\n"));

		List<String> events = await(() -> {
			receiver.proceed(new MessageEventsRequest(List.of(desc)));
			List<String> lines = last(MessageEventsResponse.class).getEventsMap().get(desc);
			return lines.isEmpty() ? null : lines;
		});
		MessageEventEntry entry = MessageEventEntry.fromLine(desc, events.get(0));
		receiver.proceed(new MessageEventsByFilterRequest(List.of(desc), "*" + entry.mshId() + "*"));
		assertEquals(events, last(MessageEventsByFilterResponse.class).getEventsMap().get(desc));
		receiver.proceed(new MessageEventsByFilterRequest(List.of(desc), "*NOSUCHID*"));
		assertTrue(last(MessageEventsByFilterResponse.class).getEventsMap().get(desc).isEmpty());

		MessageEventRequest event = new MessageEventRequest(desc);
		event.setId(entry.toLine());
		receiver.proceed(event);

		assertTrue(event.getValue().contains("from: alice@example.org\nto: bob@example.org"), event.getValue());
		assertTrue(event.getValue().endsWith("-- FINAL STATUS\naccept\n"), event.getValue());
		assertTrue(event.getBodyBefore().contains("Subject: Quarterly report draft"), event.getBodyBefore());
		assertTrue(event.getBodyAfter().contains("X-MSH-Id: " + entry.mshId()), event.getBodyAfter());
		// and the mail server delivered it
		assertTrue(Files.exists(data.resolve("outbox").resolve(entry.queueId() + ".eml")));
	}
}
