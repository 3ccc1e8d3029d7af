/*
 * Starts one in-memory LDAP server on a free port for the whole class. The server holds an
 * OpenLDAP-style tree under one base and an Active Directory-style tree under another, with no
 * schema checking. The tests check the connection test with good and bad credentials, and sync
 * each directory into a SQLite cache in a per-test temporary directory, which they then read back
 * through the query service. A manual CSV import is synced too, to show that a later sync replaces
 * the cached users, groups and domains.
 */
package msh.app.lib.directoryservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import msh.app.lib.directoryservice.config.ActiveDirectoryConfig;
import msh.app.lib.directoryservice.config.DirectoryConfig;
import msh.app.lib.directoryservice.config.ManualImportDirectoryConfig;
import msh.app.lib.directoryservice.config.OpenLdapConfig;
import msh.app.lib.directoryservice.factory.DirectoryServiceFactory;
import msh.app.lib.directoryservice.service.DirectoryService;
import msh.app.lib.directoryservice.service.DirectoryServiceCacheQueryService;
import msh.app.lib.directoryservice.service.DirectoryServiceCacheQueryServiceImpl;
import msh.app.lib.directoryservice.service.DirectoryServiceCacheSyncService;
import msh.app.lib.userattributes.GroupAttributes;
import msh.app.lib.userattributes.UserAttributes;
import msh.app.lib.userattributes.repository.SqliteDomainAttributesRepository;
import msh.app.lib.userattributes.repository.SqliteGroupAttributesRepository;
import msh.app.lib.userattributes.repository.SqliteUserAttributesRepository;
import msh.lib.base.ContextAdapter;

/**
 * Connection test and cache sync against an in-memory LDAP server holding an OpenLDAP-style tree
 * and an Active Directory-style tree, and from the manual CSV import.
 */
class DirectoryServiceTest {

	static final String OL_BASE = "dc=example,dc=org";
	static final String OL_ADMIN = "cn=admin," + OL_BASE;
	static final String AD_BASE = "dc=corp,dc=example,dc=com";
	static final String AD_ADMIN = "cn=Administrator,cn=Users," + AD_BASE;
	static final String PASSWORD = "secret";

	/**
	 * Shared by all tests; the port is known only once the server is listening.
	 */
	static InMemoryDirectoryServer server;
	static int port;

	@TempDir
	Path usersDir;

	@BeforeAll
	static void startServer() throws Exception {
		// Both trees live in one server as two base DNs.
		var config = new InMemoryDirectoryServerConfig(OL_BASE, AD_BASE);
		// AD object classes and attributes are not in the standard schema
		config.setSchema(null);
		// The admin DNs can bind with PASSWORD even though no entries are added for them.
		config.addAdditionalBindCredentials(OL_ADMIN, PASSWORD);
		config.addAdditionalBindCredentials(AD_ADMIN, PASSWORD);
		// Port 0 lets the system choose a free port, which is read back after startListening.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
		server = new InMemoryDirectoryServer(config);
		server.add("dn: " + OL_BASE, "objectClass: domain", "dc: example");
		server.add("dn: ou=people," + OL_BASE, "objectClass: organizationalUnit", "ou: people");
		server.add("dn: uid=alice,ou=people," + OL_BASE, "objectClass: inetOrgPerson", "uid: alice",
				"cn: Alice Smith", "givenName: Alice", "sn: Smith", "mail: alice@example.org");
		server.add("dn: uid=bob,ou=people," + OL_BASE, "objectClass: inetOrgPerson", "uid: bob",
				"cn: Bob Jones", "sn: Jones", "mail: bob@example.org");
		// This entry has no mail attribute; the assertions show it is neither a cached user nor a
		// group member.
		server.add("dn: uid=nomail,ou=people," + OL_BASE, "objectClass: inetOrgPerson", "uid: nomail",
				"cn: No Mail", "sn: Mail");
		// Bob's member DN is written in a different letter case from his entry's DN, to exercise
		// case-insensitive matching.
		server.add("dn: cn=staff," + OL_BASE, "objectClass: groupOfNames", "cn: staff",
				"mail: staff@example.org", "member: uid=alice,ou=people," + OL_BASE,
				"member: UID=Bob,OU=People," + OL_BASE, "member: uid=nomail,ou=people," + OL_BASE);

		server.add("dn: " + AD_BASE, "objectClass: domain", "dc: corp");
		server.add("dn: cn=Users," + AD_BASE, "objectClass: container", "cn: Users");
		server.add("dn: cn=Carol King,cn=Users," + AD_BASE, "objectClass: user", "objectCategory: person",
				"cn: Carol King", "sAMAccountName: carol", "givenName: Carol", "mail: carol@corp.example.com");
		server.add("dn: cn=Sales,cn=Users," + AD_BASE, "objectClass: group", "cn: Sales",
				"sAMAccountName: sales", "mail: sales@corp.example.com",
				"member: cn=Carol King,cn=Users," + AD_BASE);
		server.startListening();
		port = server.getListenPort();
	}

	@AfterAll
	static void stopServer() {
		server.shutDown(true);
	}

	static OpenLdapConfig openLdap(String password) {
		// Two empty strings and false fill the remaining settings. The connection test passes an
		// entry that does not exist in the first of those strings to make the user search fail.
		return new OpenLdapConfig("localhost", port, OL_ADMIN, password, OL_BASE, "", "", false);
	}

	static ActiveDirectoryConfig activeDirectory(String password) {
		return new ActiveDirectoryConfig("localhost", port, AD_ADMIN, password, AD_BASE, "", "", false);
	}

	@Test
	void connectionTestSucceedsWithTheRightPasswordAndFailsWithAWrongOne() {
		for (DirectoryConfig config : List.of(openLdap(PASSWORD), activeDirectory(PASSWORD))) {
			DirectoryService service = DirectoryServiceFactory.createDirectoryService(config);
			DirectoryConnectionResult result = service.testConnection();
			// The result's message is passed as the assertion message, so it is shown if the
			// connection test fails.
			assertTrue(result.success(), result.message());
			service.close();
		}
		for (DirectoryConfig config : List.of(openLdap("wrong"), activeDirectory("wrong"))) {
			DirectoryService service = DirectoryServiceFactory.createDirectoryService(config);
			DirectoryConnectionResult result = service.testConnection();
			assertFalse(result.success());
			assertTrue(result.message().startsWith("Failed to connect"));
			service.close();
		}
		// a user search that fails is a failed connection too
		for (DirectoryConfig config : List.of(
				new OpenLdapConfig("localhost", port, OL_ADMIN, PASSWORD, OL_BASE, "ou=missing," + OL_BASE, "", false),
				new ActiveDirectoryConfig("localhost", port, AD_ADMIN, PASSWORD, AD_BASE, "ou=missing," + AD_BASE, "", false))) {
			DirectoryService service = DirectoryServiceFactory.createDirectoryService(config);
			assertFalse(service.testConnection().success());
			service.close();
		}
	}

	DirectoryServiceCacheQueryService syncAndQuery(DirectoryConfig config) {
		// The repositories read the DataSource and ObjectMapper from the context, so both must be
		// put there before the repositories are created.
		DataSource dataSource = DirectoryServiceCacheDataSourceFactory.create(usersDir);
		var context = new ContextAdapter();
		context.put(DataSource.class, dataSource);
		context.put(ObjectMapper.class, new ObjectMapper());
		var users = new SqliteUserAttributesRepository(context);
		var groups = new SqliteGroupAttributesRepository(context);
		var domains = new SqliteDomainAttributesRepository(context);
		// The sync writes through the same repository objects that the returned query service
		// reads.
		new DirectoryServiceCacheSyncService(users, groups, domains).syncAndPersist(config);
		return new DirectoryServiceCacheQueryServiceImpl(users, groups, domains);
	}

	static Map<String, UserAttributes> usersById(DirectoryServiceCacheQueryService query) {
		// Collectors.toMap throws on a duplicate key, so these helpers also fail if two cached
		// users or groups share an id.
		return query.getUsersAttributesList().stream().collect(Collectors.toMap(UserAttributes::id, u -> u));
	}

	static Map<String, GroupAttributes> groupsById(DirectoryServiceCacheQueryService query) {
		return query.getGroupAttributesList().stream().collect(Collectors.toMap(GroupAttributes::id, g -> g));
	}

	static List<String> domainNames(DirectoryServiceCacheQueryService query) {
		// Sorted so that the comparisons do not depend on the order in which the cache returns
		// domains.
		return query.getDomainAttributesList().stream().map(d -> d.name()).sorted().toList();
	}

	@Test
	void openLdapSyncFillsTheCache() {
		var query = syncAndQuery(openLdap(PASSWORD));

		var users = usersById(query);
		// Only alice and bob are cached; nomail, who has no address, is left out.
		assertEquals(List.of("alice", "bob"), users.keySet().stream().sorted().toList());
		assertEquals("Alice", users.get("alice").firstName());
		assertEquals("alice@example.org", users.get("alice").email());
		// member DNs resolve to user ids whatever their letter case; an entry without mail is no user
		assertEquals(List.of("alice", "bob"), groupsById(query).get("staff").memberIds());
		assertEquals("staff@example.org", groupsById(query).get("staff").email());
		// Three addresses share example.org, yet it is listed once.
		assertEquals(List.of("example.org"), domainNames(query));

		// a sync that cannot connect fails and leaves the cache as it was
		assertThrows(IllegalStateException.class, () -> syncAndQuery(openLdap("wrong")));
		// The query service from the first sync still reads the same cache, so these checks show
		// that the failed sync changed nothing.
		assertEquals(List.of("alice", "bob"), usersById(query).keySet().stream().sorted().toList());
		assertEquals(List.of("example.org"), domainNames(query));
	}

	@Test
	void activeDirectorySyncFillsTheCache() {
		var query = syncAndQuery(activeDirectory(PASSWORD));

		// Active Directory users and groups are keyed by sAMAccountName ("carol", "sales"), while
		// the group name comes from cn ("Sales").
		assertEquals("carol@corp.example.com", usersById(query).get("carol").email());
		GroupAttributes sales = groupsById(query).get("sales");
		assertEquals("Sales", sales.name());
		assertEquals(List.of("carol"), sales.memberIds());
		assertEquals(List.of("corp.example.com"), domainNames(query));
	}

	/**
	 * Seventeen columns, so every user row needs sixteen delimiters. In erin's row, Norway is the
	 * twelfth field, which is country.
	 */
	static final String USERS_HEADER = "id;mail;first_name;last_name;display_name;notes;phone_number;mobile_number;"
			+ "street_address;city;postal_code;country;job_title;department;company;employee_id;photo\n";

	static ManualImportDirectoryConfig csv(String users, String groups) {
		// Only the user data gets the fixed header; each groups string carries its own header row.
		return new ManualImportDirectoryConfig((USERS_HEADER + users).getBytes(StandardCharsets.UTF_8),
				groups.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	void manualImportSyncFillsTheCacheAndASecondSyncReplacesIt() {
		// users separated by semicolons, groups by commas: the service detects each
		var query = syncAndQuery(csv("""
				dave;dave@example.net;Dave;Doe;Dave Doe;;;;;;;;;;;;
				erin;erin@example.com;Erin;Roe;Erin Roe;;;;;;;Norway;;;;;
				""", """
				id,name,mail,member_ids
				team,Team,team@example.net,"dave;erin"
				"""));

		var users = usersById(query);
		assertEquals(2, users.size());
		assertEquals("Norway", users.get("erin").country());
		assertEquals(List.of("dave", "erin"), groupsById(query).get("team").memberIds());
		assertEquals(List.of("example.com", "example.net"), domainNames(query));

		// erin is gone and dave renamed: the cache holds the new state only
		query = syncAndQuery(csv("dave;dave@example.net;David;Doe;;;;;;;;;;;;;\n", "id,name,mail,member_ids\n"));
		users = usersById(query);
		// A single remaining key makes List.copyOf of the key set a stable one-element list.
		assertEquals(List.of("dave"), List.copyOf(users.keySet()));
		assertEquals("David", users.get("dave").firstName());
		assertTrue(query.getGroupAttributesList().isEmpty());
		assertEquals(List.of("example.net"), domainNames(query));

		// the delimiter is told by the header row, not by the delimiters inside the values
		query = syncAndQuery(csv("dave;dave@example.net;Dave;Doe;;;;;;;;;;;;;\n",
				"id;name;mail;member_ids\nteam;Team;team@example.net;dave,erin,frank\n"));
		assertEquals(List.of("dave", "erin", "frank"), groupsById(query).get("team").memberIds());
		// With a comma header, the quoted "a;b;c;d" is one field, which is split on semicolons
		// into four member ids.
		query = syncAndQuery(csv("dave;dave@example.net;Dave;Doe;;;;;;;;;;;;;\n",
				"id,name,mail,member_ids\nteam,Team,team@example.net,\"a;b;c;d\"\n"));
		assertEquals(List.of("a", "b", "c", "d"), groupsById(query).get("team").memberIds());
	}
}
