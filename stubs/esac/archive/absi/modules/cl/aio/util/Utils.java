/*
 * Stand-in for the archive framework's Utils: file names of a location and copying a location's
 * bytes (a URL, with Basic credentials when a user is given, or a local file path) to a response.
 */
package esac.archive.absi.modules.cl.aio.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.servlet.http.HttpServletResponse;

public final class Utils {

	private Utils() {
	}

	/** The extension of the location's file name (without the dot), "" when it has none. */
	public static String getExtension(String location) {
		String name = getFileName(location);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	/** The last part of the location's path. */
	public static String getFileName(String location) {
		String path = location.replaceFirst("[?#].*$", "");
		return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
	}

	/** Copies the location's bytes to the response (its content type already set). */
	public static void dumpResponse(String user, String password, String urlLocation, HttpServletResponse response)
			throws IOException {
		dumpResponse(open(user, password, urlLocation, null), response);
	}

	/** Copies the location's bytes to the response with the content type the location gives. */
	public static void dumpURL(String user, String password, String urlLocation, HttpServletResponse response)
			throws IOException {
		dumpResponse(open(user, password, urlLocation, response), response);
	}

	/** Copies the stream to the response and closes it. */
	public static void dumpResponse(InputStream input, HttpServletResponse response) throws IOException {
		try (InputStream in = input) {
			OutputStream out = response.getOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			out.flush();
		}
	}

	private static InputStream open(String user, String password, String location, HttpServletResponse typed)
			throws IOException {
		if (!location.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*")) {
			return new FileInputStream(location);
		}
		URLConnection connection = new URL(location).openConnection();
		if (user != null && !user.isEmpty()) {
			String credentials = user + ":" + (password == null ? "" : password);
			connection.setRequestProperty("Authorization",
					"Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
		}
		InputStream in = connection.getInputStream();
		if (typed != null && connection.getContentType() != null) {
			typed.setContentType(connection.getContentType());
		}
		return in;
	}
}
