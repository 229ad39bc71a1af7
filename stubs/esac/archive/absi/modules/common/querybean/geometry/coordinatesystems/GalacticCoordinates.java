/* Stand-in for the archive framework's GalacticCoordinates: galactic longitude and latitude. */
package esac.archive.absi.modules.common.querybean.geometry.coordinatesystems;

public class GalacticCoordinates extends Coordinates2D {
	private static final long serialVersionUID = 1L;

	private final Angle longitude;
	private final Angle latitude;

	public GalacticCoordinates(Angle longitude, Angle latitude) {
		this.longitude = longitude;
		this.latitude = latitude;
	}

	@Override
	public Angle getLongitude() {
		return longitude;
	}

	@Override
	public Angle getLatitude() {
		return latitude;
	}
}
