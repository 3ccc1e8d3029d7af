// Stand-in (stubs/): an in-memory LDAP server in place of the site's OpenLDAP server.
package msh.stubs;

import java.io.InputStream;
import java.net.InetAddress;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldif.LDIFReader;

/**
 * Stand-in for an OpenLDAP server: an in-memory LDAP server on localhost holding the entries of
 * directory.ldif beside this class. Configure the directory in the admin as OpenLDAP, host
 * localhost, the port printed, bind DN {@value #BIND_DN}, password {@value #PASSWORD}, base DN
 * {@value #BASE_DN}, no SSL.
 * <p>
 * {@code mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=msh.stubs.LdapStub [-Dexec.args=PORT]}
 * (port 10389 by default).
 */
public final class LdapStub {

	public static final String BASE_DN = "dc=example,dc=org";
	public static final String BIND_DN = "cn=admin," + BASE_DN;
	public static final String PASSWORD = "secret";

	private LdapStub() {
	}

	/**
	 * @param port 0 for any free port; the server's {@code getListenPort()} tells which
	 */
	public static InMemoryDirectoryServer start(int port) throws Exception {
		var config = new InMemoryDirectoryServerConfig(BASE_DN);
		// groupOfNames with a mail address is not in the standard schema
		config.setSchema(null);
		config.addAdditionalBindCredentials(BIND_DN, PASSWORD);
		config.setListenerConfigs(
				InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), port, null));
		var server = new InMemoryDirectoryServer(config);
		try (InputStream in = LdapStub.class.getResourceAsStream("directory.ldif")) {
			server.importFromLDIF(true, new LDIFReader(in));
		}
		server.startListening();
		return server;
	}

	public static void main(String[] args) throws Exception {
		var server = start(args.length > 0 ? Integer.parseInt(args[0]) : 10389);
		System.out.printf("LDAP stand-in on localhost:%d, base %s, bind %s / %s%n", server.getListenPort(), BASE_DN,
				BIND_DN, PASSWORD);
		Thread.currentThread().join();
	}
}
