/* Stand-in for the archive framework's sky-coordinates GalacticCoordinates (degrees). */
package esac.archive.absi.modules.common.skycoords;

public class GalacticCoordinates {

	private final double longitude;
	private final double latitude;

	public GalacticCoordinates(double longitude, double latitude) {
		this.longitude = longitude;
		this.latitude = latitude;
	}

	/** Galactic longitude in degrees, in [0, 360). */
	public double getLongitude() {
		return longitude;
	}

	/** Galactic latitude in degrees. */
	public double getLatitude() {
		return latitude;
	}

	@Override
	public String toString() {
		return "l=" + longitude + " b=" + latitude;
	}
}
