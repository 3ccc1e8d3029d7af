// Stand-in (stubs/): the mail filter's server module that the admin connects to over RMI.
package msh.stubs;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.github.kagkarlsson.scheduler.Scheduler;
import com.github.kagkarlsson.scheduler.task.helper.Tasks;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.rmi.AccessException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Objects;

import javax.sql.DataSource;

import lombok.extern.slf4j.Slf4j;

import msh.app.lib.DEFS;
import msh.app.lib.DiagnosticLogsConfig;
import msh.app.lib.Message;
import msh.app.lib.MessageDump;
import msh.app.lib.MilterHandlerStatus;
import msh.app.lib.action.SystemAttachmentLoaderService;
import msh.app.lib.action.SystemAttachmentSaverService;
import msh.app.lib.action.SystemProcessRunnerService;
import msh.app.lib.directoryservice.DirectoryConnectionResult;
import msh.app.lib.directoryservice.DirectoryServiceCacheDataSourceFactory;
import msh.app.lib.directoryservice.config.DirectoryConfig;
import msh.app.lib.directoryservice.factory.DirectoryServiceFactory;
import msh.app.lib.directoryservice.service.DirectoryService;
import msh.app.lib.directoryservice.service.DirectoryServiceCacheQueryService;
import msh.app.lib.directoryservice.service.DirectoryServiceCacheQueryServiceImpl;
import msh.app.lib.directoryservice.service.DirectoryServiceCacheSyncService;
import msh.app.lib.helpers.BufferedReadFileToString;
import msh.app.lib.license.iface.ILicense;
import msh.app.lib.log.AbstractLogsReader;
import msh.app.lib.log.MessageLogDto;
import msh.app.lib.log.MessageLogger;
import msh.app.lib.log.MessageTextLogCreator;
import msh.app.lib.processor.MessageProcessor;
import msh.app.lib.protector.ThresholdProtector;
import msh.app.lib.protector.ThresholdXmlFileStorage;
import msh.app.lib.scheduler.RandomDailyWindowSchedule;
import msh.app.lib.scheduler.SqliteJdbcCustomization;
import msh.app.lib.settings.IPostfixMilterSettings;
import msh.app.lib.settings.IServerSettings;
import msh.app.lib.settings.IServerSettingsRemote;
import msh.app.lib.settings.PostfixMilterSettings;
import msh.app.lib.settings.SettingsManager;
import msh.app.lib.userattributes.DomainAttributesList;
import msh.app.lib.userattributes.GroupAttributesList;
import msh.app.lib.userattributes.UsersAttributesList;
import msh.app.lib.userattributes.repository.SqliteDomainAttributesRepository;
import msh.app.lib.userattributes.repository.SqliteGroupAttributesRepository;
import msh.app.lib.userattributes.repository.SqliteUserAttributesRepository;
import msh.app.license.lib.LicenseManager;
import msh.app.license.lib.id.LicenseIdGenerator;
import msh.app.license.lib.service.LicenseIdService;
import msh.lib.base.ContextAdapter;
import msh.lib.base.SearchPatternType;
import msh.lib.base.ac.iface.IAccessControl;
import msh.lib.base.fs.DeleteFilesRotator;
import msh.lib.base.fs.FilenameFilterRegex;
import msh.lib.base.helpers.RegexHelper;
import msh.lib.base.iface.IEnvContext;
import msh.lib.base.iface.IUserCredentials;
import msh.lib.base.iface.IVersionInfo;
import msh.pm.admin.context.UIEnvContext;

/**
 * Stand-in for the mail filter's server module, which the admin reaches over RMI: an
 * IServerSettingsRemote on an RMI registry on 127.0.0.1, built from the project's own classes on
 * one data folder. Settings are the project's XML files there (checked against their access
 * control), the licence and its id come from LicenseManager, the directory cache is SQLite synced
 * on demand and daily by db-scheduler, and the mail that the MTA stand-in hands over goes through
 * MessageProcessor, which writes the logs and dumps that the events calls read back.
 * <p>
 * {@code mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=msh.stubs.ServerStub -Dexec.args="[PORT [DATA_DIR]]"}
 * (port 1099 and target/stub-server by default).
 */
@Slf4j
public class ServerStub implements IServerSettingsRemote {

	/** The name RemoteDataReceiver and RemoteDataSender look up. */
	static final String BINDING_NAME = "RMI-MSHPME6643C94C4FA7D4ACF1226B388K";
	private static final String GENERAL_EVENTS = "milter";
	private static final String SETTINGS_EVENTS = "settings";
	private static final LocalTime SYNC_WINDOW_START = LocalTime.of(2, 0);
	private static final LocalTime SYNC_WINDOW_END = LocalTime.of(4, 0);

	private final ContextAdapter context = new ContextAdapter();
	private final IEnvContext env;
	private final SettingsManager settingsManager;
	private final LicenseManager licenseManager;
	private final DirectoryServiceCacheSyncService syncService;
	private final DirectoryServiceCacheQueryService queryService;
	private final ThresholdProtector thresholdProtector;
	private final BufferedReadFileToString fileReader = new BufferedReadFileToString();
	private final MessageLogger messageLogger;
	private final AbstractLogsReader logsReader;
	private final MtaStub mta;
	private final Scheduler scheduler;
	private Registry registry;

	public ServerStub(Path dataDir) throws Exception {
		env = new UIEnvContext() {
			@Override
			public String getAppSettingsDirPath() {
				return dataDir.toString();
			}
		};
		String logs = Files.createDirectories(Path.of(env.getAppDiagnosticLogsDirPath())).toString();
		DataSource dataSource = DirectoryServiceCacheDataSourceFactory.create(Files.createDirectories(dataDir.resolve("users")));
		context.put(IEnvContext.class, env);
		context.put(ObjectMapper.class, new ObjectMapper().registerModule(new JavaTimeModule()));
		context.put(DataSource.class, dataSource);

		settingsManager = new SettingsManager(context) {
			@Override
			protected String getDirPath() {
				return dataDir.toString();
			}

			@Override
			protected String getFileName() {
				return "settings.xml";
			}
		};
		licenseManager = new LicenseManager(context, new LicenseIdService(context, new LicenseIdGenerator()));
		var users = new SqliteUserAttributesRepository(context);
		var groups = new SqliteGroupAttributesRepository(context);
		var domains = new SqliteDomainAttributesRepository(context);
		syncService = new DirectoryServiceCacheSyncService(users, groups, domains);
		queryService = new DirectoryServiceCacheQueryServiceImpl(users, groups, domains);
		thresholdProtector = new ThresholdProtector(context, new ThresholdXmlFileStorage(dataDir.resolve("thresholds.xml").toFile()));
		messageLogger = new MessageLogger(new MessageTextLogCreator(logs), new DeleteFilesRotator(
				() -> List.of(new File(logs).listFiles(new FilenameFilterRegex(MessageLogger.REGEX_TO_MATCH_FILES))),
				env::getCurrentTimeInSeconds), null);
		logsReader = new AbstractLogsReader(context, logs) {
			@Override
			public String getMilterRegexFilter() {
				return GENERAL_EVENTS + "-\\d{8}\\.log";
			}

			@Override
			public String getSettingsRegexFilter() {
				return SETTINGS_EVENTS + "-\\d{8}\\.log";
			}
		};
		mta = new MtaStub(dataDir, this::process);

		try (InputStream in = ServerStub.class.getResourceAsStream("scheduled-tasks.sql");
				Connection connection = dataSource.getConnection()) {
			connection.createStatement().execute(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		scheduler = Scheduler.create(dataSource)
				.startTasks(Tasks.recurring("directory-sync", new RandomDailyWindowSchedule(SYNC_WINDOW_START, SYNC_WINDOW_END))
						.execute((instance, executionContext) -> scheduledSync()))
				.jdbcCustomization(new SqliteJdbcCustomization())
				.threads(1)
				.build();
	}

	/**
	 * Binds to 127.0.0.1 only, the registry on the given port and the server on any free one.
	 */
	public void start(int port) throws Exception {
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		RMIServerSocketFactory sockets = p -> new ServerSocket(p, 0, loopback);
		registry = LocateRegistry.createRegistry(port, null, sockets);
		registry.rebind(BINDING_NAME, UnicastRemoteObject.exportObject(this, 0, null, sockets));
		mta.start();
		scheduler.start();
		event(GENERAL_EVENTS, "Server started, RMI registry on 127.0.0.1:%d.", port);
	}

	public void stop() throws Exception {
		mta.stop();
		scheduler.stop();
		UnicastRemoteObject.unexportObject(this, true);
		UnicastRemoteObject.unexportObject(registry, true);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 1099;
		Path dataDir = Path.of(args.length > 1 ? args[1] : "target/stub-server").toAbsolutePath();
		new ServerStub(dataDir).start(port);
		System.out.printf("Server stand-in on 127.0.0.1:%d, data in %s; mail put into %s is processed%n", port, dataDir,
				dataDir.resolve("inbox"));
		Thread.currentThread().join();
	}

	private synchronized IPostfixMilterSettings load() throws RemoteException {
		try {
			return settingsManager.load();
		} catch (Exception ex) {
			throw new RemoteException("Cannot read the settings", ex);
		}
	}

	/**
	 * The saved settings, once the credentials match a user of their access control when it is on.
	 */
	private IPostfixMilterSettings settings(IUserCredentials credentials) throws RemoteException {
		IPostfixMilterSettings settings = load();
		IAccessControl accessControl = settings.getAccessControl();
		if (accessControl != null && accessControl.isEnabled()) {
			IUserCredentials known = credentials == null || credentials.getLogin() == null ? null
					: accessControl.getUsers().getUserCredentials(credentials.getLogin());
			if (known == null || !Objects.equals(known.getPassword(), credentials.getPassword())) {
				throw new AccessException("Authentication failed: wrong login or password.");
			}
		}
		return settings;
	}

	@Override
	public IVersionInfo getVersion() {
		return DEFS.APP_VERSION;
	}

	/**
	 * The admin's licence id is taken over, so that all servers one admin manages share one id.
	 */
	@Override
	public IServerSettings getServerSettings(IUserCredentials credentials, String licenseId) throws RemoteException {
		IServerSettings result = settings(credentials);
		licenseManager.writeLicenseId(licenseId);
		return result;
	}

	@Override
	public synchronized void saveServerSettings(IUserCredentials credentials, IServerSettings settings) throws RemoteException {
		settings(credentials);
		try {
			settingsManager.save((PostfixMilterSettings) settings);
		} catch (Exception ex) {
			throw new RemoteException("Cannot save the settings", ex);
		}
		event(SETTINGS_EVENTS, "Settings saved by %s.", credentials == null ? "anonymous" : credentials.getLogin());
	}

	@Override
	public ILicense getLicense() {
		return licenseManager.getLicense();
	}

	@Override
	public String getLicenseId() {
		return licenseManager.getLicenseId();
	}

	@Override
	public ILicense writeLicenseKey(IUserCredentials credentials, byte[] keyFileOrJson) throws RemoteException {
		settings(credentials);
		try {
			ILicense license = licenseManager.importLicenseKey(keyFileOrJson);
			event(GENERAL_EVENTS, "Licence key imported: %s.",
					license.getLicenseValid().getValue() ? "valid" : license.getLicenseValid().getReason());
			return license;
		} catch (IOException ex) {
			throw new RemoteException("Cannot store the licence key", ex);
		}
	}

	@Override
	public UsersAttributesList getUsersAttributesList() {
		return queryService.getUsersAttributesList();
	}

	@Override
	public GroupAttributesList getGroupsAttributesList() {
		return queryService.getGroupAttributesList();
	}

	@Override
	public DomainAttributesList getDomainsAttributesList() {
		return queryService.getDomainAttributesList();
	}

	@Override
	public void triggerUsersAttributesUpdate(IUserCredentials credentials) throws RemoteException {
		sync(settings(credentials).getDirectoryConfig());
	}

	private void scheduledSync() {
		try {
			DirectoryConfig config = load().getDirectoryConfig();
			if (config.isScheduledSyncSupported()) {
				sync(config);
			}
		} catch (RemoteException ex) {
			log.error("Scheduled directory sync failed", ex);
		}
	}

	private synchronized void sync(DirectoryConfig config) {
		syncService.syncAndPersist(config);
		event(GENERAL_EVENTS, "Directory cache updated from %s: %d users, %d groups, %d domains.", config.getType(),
				getUsersAttributesList().size(), getGroupsAttributesList().size(), getDomainsAttributesList().size());
	}

	@Override
	public DirectoryConnectionResult testDirectoryConnection(IUserCredentials credentials, DirectoryConfig config)
			throws RemoteException {
		settings(credentials);
		DirectoryService service = DirectoryServiceFactory.createDirectoryService(config);
		try {
			return service.testConnection();
		} finally {
			service.close();
		}
	}

	@Override
	public List<String> getMessageEvents(IUserCredentials credentials, String filter) throws RemoteException {
		settings(credentials);
		return logsReader.getMessageEvents(filter);
	}

	@Override
	public String getMessageEvent(IUserCredentials credentials, String id) throws RemoteException {
		settings(credentials);
		return logsReader.getMessageEvent(id);
	}

	@Override
	public String getMessageBodyEvent(IUserCredentials credentials, MessageDump.Type type, String id) throws RemoteException {
		settings(credentials);
		return logsReader.getMessageBodyEvent(type, id);
	}

	/**
	 * @param filename null or empty for the names of the settings event files, else that file's lines
	 */
	@Override
	public List<String> getSettingsEvents(IUserCredentials credentials, String filename) throws RemoteException {
		settings(credentials);
		return filename == null || filename.isEmpty() ? logsReader.getSettingsEventsList() : logsReader.getCommonEvents(filename);
	}

	/**
	 * @param filename null or empty for the names of the general event files, else that file's lines
	 */
	@Override
	public List<String> getGeneralEvents(IUserCredentials credentials, String filename) throws RemoteException {
		settings(credentials);
		return filename == null || filename.isEmpty() ? logsReader.getGeneralEventsList() : logsReader.getCommonEvents(filename);
	}

	/**
	 * Runs one message from the MTA through the rules of the saved settings, then writes its log.
	 */
	private synchronized MilterHandlerStatus process(Message message) {
		IPostfixMilterSettings settings;
		try {
			settings = load();
		} catch (RemoteException ex) {
			throw new IllegalStateException(ex);
		}
		MessageLogDto[] received = new MessageLogDto[1];
		MessageProcessor processor = new MessageProcessor(env, licenseManager.getLicense(), settings, messageLogger,
				thresholdProtector, fileReader, queryService, mta, new SystemProcessRunnerService(),
				new SystemAttachmentSaverService(), new SystemAttachmentLoaderService(),
				prepared -> received[0] = MessageLogDto.from(prepared), this::dump) {
		};
		MilterHandlerStatus status = processor.proceed(message).milterHandlerStatus();

		// the processor configures the logger only for a message it processes
		messageLogger.configure(settings.getServerConfig().getDiagnosticLogsConfig());
		messageLogger.flush(context, status, received[0] != null ? received[0] : MessageLogDto.from(message),
				message.getProcessingTrace(), message);
		event(GENERAL_EVENTS, "Message %s (queue %s) from %s: %s.", message.getMshId(), message.getQueueId(),
				message.getSender().getAddress(), status.getType());
		return status;
	}

	/**
	 * Writes the message before or after processing, when the diagnostic logs keep dumps of it.
	 */
	private void dump(MessageProcessor.PersistMessageContentRequest request) {
		DiagnosticLogsConfig config = request.diagnosticLogsConfig();
		boolean sender = !config.isFilterBySenderEmail() || RegexHelper.match(SearchPatternType.EXACT,
				request.originalFrom().getAddress(), config.getFilterSenderEmail());
		boolean subject = !config.isFilterBySubjectWord() || RegexHelper.match(SearchPatternType.EXACT,
				request.originalSubject(), config.getFilterSubjectWord(), true);
		if (config.isDiagnosticsEnabled() && config.isDumpMessagesEnabled() && sender && subject) {
			try {
				new MessageDump(context).proceed(request.type(), request.message());
			} catch (Exception ex) {
				log.error("Cannot write the {} dump", request.type(), ex);
			}
		}
	}

	private synchronized void event(String events, String format, Object... arguments) {
		String day = env.getCurrentLocalDate().format(DateTimeFormatter.BASIC_ISO_DATE);
		Path file = Path.of(env.getAppDiagnosticLogsDirPath(), events + "-" + day + ".log");
		String line = env.getCurrentLocalDateTime().withNano(0).toLocalDateTime() + " " + format.formatted(arguments);
		try {
			Files.writeString(file, line + System.lineSeparator(), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException ex) {
			log.error("Cannot write the event '{}'", line, ex);
		}
	}
}
