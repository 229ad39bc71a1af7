package esac.archive.pla.sl.web.util;

import esac.archive.absi.modules.cl.aio.util.EnvironmentDefs;

/**
 * The service's settings: a JVM system property, else the value in the "server" bundle
 * (server.properties), else null.
 */
public final class ConfigProperties {

	private ConfigProperties() {
	}

	public static String getProperty(String key) {
		return EnvironmentDefs.getProperty(key);
	}
}
