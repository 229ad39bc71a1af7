/* Stand-in for the archive framework's EquatorialCoordinates: right ascension, declination and epoch. */
package esac.archive.absi.modules.common.querybean.geometry.coordinatesystems;

public class EquatorialCoordinates extends Coordinates2D {
	private static final long serialVersionUID = 1L;

	public enum Epoch {
		B1950, J2000
	}

	private final Angle ra;
	private final Angle dec;
	private final Epoch epoch;

	public EquatorialCoordinates(Angle ra, Angle dec, Epoch epoch) {
		this.ra = ra;
		this.dec = dec;
		this.epoch = epoch;
	}

	public Angle getRa() {
		return ra;
	}

	public Angle getDec() {
		return dec;
	}

	public Epoch getEpoch() {
		return epoch;
	}

	@Override
	public Angle getLongitude() {
		return ra;
	}

	@Override
	public Angle getLatitude() {
		return dec;
	}

	@Override
	public String toString() {
		return super.toString() + " " + epoch;
	}
}
