/*
 * Stand-in for the SIMBAD and NED name resolvers that the archive asks for the position of a named
 * object: names are resolved from the small catalogue name-resolver.txt beside this class
 * (service|name|ra|dec in degrees, J2000), case-insensitively and ignoring spaces.
 */
package esac.archive.pla.external;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class NameResolver {

	/** A resolved object: its catalogue name and equatorial position in degrees. */
	public static final class Position {
		public final String name;
		public final double ra;
		public final double dec;

		Position(String name, double ra, double dec) {
			this.name = name;
			this.ra = ra;
			this.dec = dec;
		}
	}

	private NameResolver() {
	}

	/**
	 * @param service SIMBAD or NED (any case; null means SIMBAD)
	 * @return the object's position, null when the service does not know the name
	 */
	public static Position resolve(String name, String service) throws IOException {
		if (name == null) {
			return null;
		}
		String wantedService = service == null ? "SIMBAD" : service.trim();
		String wantedName = normalise(name);
		InputStream in = NameResolver.class.getResourceAsStream("name-resolver.txt");
		if (in == null) {
			throw new IOException("name-resolver.txt not found");
		}
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] fields = line.split("\\|");
				if (line.startsWith("#") || fields.length != 4) {
					continue;
				}
				if (fields[0].trim().equalsIgnoreCase(wantedService) && normalise(fields[1]).equals(wantedName)) {
					return new Position(fields[1].trim(), Double.parseDouble(fields[2].trim()),
							Double.parseDouble(fields[3].trim()));
				}
			}
		}
		return null;
	}

	private static String normalise(String name) {
		return name.replaceAll("\\s+", "").toLowerCase();
	}
}
