package esac.archive.pla.sl.web.resolver;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A target resolved by name (SIMBAD or NED): its name and equatorial position in degrees.
 */
public class SimbadResult implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String name;
	private final double ra;
	private final double dec;
	private final String service;

	public SimbadResult(String name, double ra, double dec, String service) {
		this.name = name;
		this.ra = ra;
		this.dec = dec;
		this.service = service;
	}

	public String getName() {
		return name;
	}

	public double getRa() {
		return ra;
	}

	public double getDec() {
		return dec;
	}

	public String getService() {
		return service;
	}

	/** One JSON object: {"name":..,"ra":..,"dec":..,"service":..}. */
	public String toJsonString() {
		JSONObject json = new JSONObject();
		json.put("name", name);
		json.put("ra", ra);
		json.put("dec", dec);
		json.put("service", service);
		return json.toString();
	}
}
