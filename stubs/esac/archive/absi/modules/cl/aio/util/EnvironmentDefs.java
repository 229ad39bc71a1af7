/*
 * Stand-in for the archive framework's EnvironmentDefs: the framework's settings, read from the
 * "server" bundle (server.properties), a JVM system property of the same name taking precedence,
 * and the project's classes factory they name.
 */
package esac.archive.absi.modules.cl.aio.util;

import esac.archive.absi.modules.cl.aio.factory.ProjectClassesFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class EnvironmentDefs {

	private static ProjectClassesFactory projectClassesFactory;

	private EnvironmentDefs() {
	}

	/** The setting: system property, else the "server" bundle, else null. */
	public static String getProperty(String key) {
		String value = System.getProperty(key);
		if (value != null) {
			return value;
		}
		try {
			ResourceBundle bundle = ResourceBundle.getBundle("server");
			return bundle.containsKey(key) ? bundle.getString(key) : null;
		} catch (MissingResourceException e) {
			return null;
		}
	}

	private static String required(String key) {
		String value = getProperty(key);
		if (value == null || value.trim().isEmpty()) {
			throw new IllegalStateException("Missing setting " + key);
		}
		return value.trim();
	}

	private static int requiredInt(String key) {
		try {
			return Integer.parseInt(required(key));
		} catch (NumberFormatException e) {
			throw new IllegalStateException("Setting " + key + " is not a number", e);
		}
	}

	/** The factory class named by project.classes.factory, created on the first call. */
	public static synchronized ProjectClassesFactory getProjectClassesFactory() {
		if (projectClassesFactory == null) {
			String className = required("project.classes.factory");
			try {
				projectClassesFactory = (ProjectClassesFactory) Class.forName(className).getDeclaredConstructor()
						.newInstance();
			} catch (ReflectiveOperationException | ClassCastException e) {
				throw new IllegalStateException("Cannot create the project classes factory " + className, e);
			}
		}
		return projectClassesFactory;
	}

	public static String getPROJECT() {
		return required("project.name");
	}

	/** Return types (upper case) that are streamed page after page. */
	public static Collection<String> getStreamedFormats() {
		List<String> formats = new ArrayList<String>();
		String value = getProperty("streamed.formats");
		if (value != null) {
			for (String format : value.split(",")) {
				if (!format.trim().isEmpty()) {
					formats.add(format.trim().toUpperCase());
				}
			}
		}
		return Collections.unmodifiableList(formats);
	}

	public static int getDEFAULT_MAXIMUM_RECORDS_LIMIT() {
		return requiredInt("max.records");
	}

	public static String getDEFAULT_USERNAME() {
		return required("default.username");
	}

	public static String getDEFAULT_AIOPASSWORD() {
		return required("default.password");
	}

	public static String getSERVERHOST() {
		return required("server.host");
	}

	public static int getSessionInactiveInterval() {
		return requiredInt("session.inactive.interval");
	}

	public static String getPRODSERVERURL() {
		return required("prodserver.url");
	}
}
