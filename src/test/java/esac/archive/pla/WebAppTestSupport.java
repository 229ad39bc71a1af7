/*
 * Base class for webapp tests. Before any test of a subclass runs, it points data and download
 * directories at a new temp folder and reloads the PostgreSQL schema and sample data. It then
 * starts Jetty on a free port and records the base URL. Subclasses use the static helpers to send
 * HTTP requests, read responses and query the database; the server stops after the class's tests.
 */
package esac.archive.pla;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Starts the webapp (web.xml and all) in an embedded Jetty over a freshly loaded database.
 */
public abstract class WebAppTestSupport {

	protected static Server server;
	protected static String base;

	@BeforeClass
	public static void startWebApp() throws Exception {
		// A new temp directory per test class keeps data and downloads apart from earlier runs.
		String tmp = Files.createTempDirectory("pla-test").toString();
		// Set before the server starts, so the webapp sees these paths when it reads its settings.
		System.setProperty("data.dir", tmp + "/data");
		System.setProperty("download.dir", tmp + "/downloads");
		// Reloaded before startup, so the webapp starts on the sample data.
		resetDatabase();
		// Port 0 lets the system choose a free port; the actual port is read back from the
		// connector below.
		server = new Server(0);
		WebAppContext context = new WebAppContext("src/main/webapp", "/");
		// Classes from the test classpath take precedence over those inside the webapp.
		context.setParentLoaderPriority(true);
		server.setHandler(context);
		server.start();
		base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	@AfterClass
	public static void stopWebApp() throws Exception {
		server.stop();
	}

	protected static Connection db() throws Exception {
		// Uses the db.url system property when set, else a local pla database, with fixed
		// credentials.
		return DriverManager.getConnection(System.getProperty("db.url", "jdbc:postgresql://localhost:5432/pla"), "pla", "pla");
	}

	/** Loads schema.sql and sample-data.sql again. */
	public static void resetDatabase() throws Exception {
		try (Connection c = db(); Statement s = c.createStatement()) {
			// Each file goes through a single execute call, so its statements must be accepted by
			// the driver as one batch.
			s.execute(new String(Files.readAllBytes(Paths.get("src/main/resources/db/schema.sql")), StandardCharsets.UTF_8));
			s.execute(new String(Files.readAllBytes(Paths.get("src/test/resources/db/sample-data.sql")), StandardCharsets.UTF_8));
		}
	}

	/** The first column of the first row of a query, null when there is none. */
	protected static Object sql(String query) throws Exception {
		try (Connection c = db(); Statement s = c.createStatement(); ResultSet r = s.executeQuery(query)) {
			// Only the first column of the first row is read; further rows are ignored.
			return r.next() ? r.getObject(1) : null;
		}
	}

	/** Sends a request; headers alternate name and value. */
	protected static HttpURLConnection request(String method, String pathAndQuery, String body, String... headers) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(base + pathAndQuery).openConnection();
		connection.setRequestMethod(method);
		// Headers are read in name-value pairs; an odd trailing name is ignored.
		for (int i = 0; i + 1 < headers.length; i += 2) {
			connection.setRequestProperty(headers[i], headers[i + 1]);
		}
		if (body != null) {
			connection.setDoOutput(true);
			connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		}
		// Reading the status code sends the request, so it has completed when the connection is
		// returned.
		connection.getResponseCode();
		return connection;
	}

	protected static HttpURLConnection get(String pathAndQuery, String... headers) throws Exception {
		return request("GET", pathAndQuery, null, headers);
	}

	protected static byte[] bytes(HttpURLConnection connection) throws Exception {
		// A status of 400 or above is read from the error stream, which can be null; then an empty
		// array is returned.
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in != null) {
			in.transferTo(out);
		}
		return out.toByteArray();
	}

	protected static String body(HttpURLConnection connection) throws Exception {
		return new String(bytes(connection), StandardCharsets.UTF_8);
	}
}
