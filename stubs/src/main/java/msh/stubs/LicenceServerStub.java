// Stand-in (stubs/): a licence server that refuses every request, in place of the vendor's.
package msh.stubs;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the vendor's licence server: an HTTP server on the host and port that
 * license.host.address in application.properties (beside it in stubs/) names, which refuses every
 * licence request, as no key can be issued here. The admin reads that same file when it is on its
 * classpath.
 * <p>
 * {@code mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=msh.stubs.LicenceServerStub}
 */
public final class LicenceServerStub {

	private LicenceServerStub() {
	}

	/**
	 * @param port 0 for any free port, else -1 for the port of license.host.address
	 */
	public static HttpServer start(int port) throws Exception {
		Properties properties = new Properties();
		try (InputStream in = LicenceServerStub.class.getResourceAsStream("/application.properties")) {
			properties.load(in);
		}
		URI address = URI.create(properties.getProperty("license.host.address"));
		HttpServer server = HttpServer.create(new InetSocketAddress(address.getHost(), port < 0 ? address.getPort() : port), 0);
		server.createContext("/", exchange -> {
			exchange.getRequestBody().readAllBytes();
			byte[] body = "{\"error\":\"This licence server issues no licence keys.\"}".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "application/json");
			exchange.sendResponseHeaders(403, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		HttpServer server = start(-1);
		System.out.printf("Licence server stand-in on %s, refusing every request%n", server.getAddress());
	}
}
