package esac.archive.pla.sl.web.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The service's settings: a JVM system property, else the value in the "server" bundle
 * (server.properties), else null.
 */
public final class ConfigProperties {

	private ConfigProperties() {
	}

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
}
