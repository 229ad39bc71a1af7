/*
 * Stand-in for the archive framework's sky-coordinates EquatorialCoordinates: RA in hours, Dec in
 * degrees and an epoch (0 B1950, 1 J2000), converted to galactic coordinates by the rotation that
 * puts the galactic north pole and the galactic longitude of the celestial pole of that epoch in place.
 */
package esac.archive.absi.modules.common.skycoords;

public class EquatorialCoordinates {

	public static final int B1950 = 0;
	public static final int J2000 = 1;

	/* Galactic north pole (RA, Dec) and galactic longitude of the celestial north pole, degrees. */
	private static final double[] POLE_J2000 = {192.85948, 27.12825, 122.93192};
	private static final double[] POLE_B1950 = {192.25, 27.4, 123.0};

	private final double raHours;
	private final double decDegrees;
	private final int epoch;

	public EquatorialCoordinates(double raHours, double decDegrees, int epoch) {
		if (epoch != B1950 && epoch != J2000) {
			throw new IllegalArgumentException("Epoch is not valid: " + epoch);
		}
		this.raHours = raHours;
		this.decDegrees = decDegrees;
		this.epoch = epoch;
	}

	public GalacticCoordinates toGalactic() {
		double[] pole = epoch == J2000 ? POLE_J2000 : POLE_B1950;
		double ra = Math.toRadians(raHours * 15.0);
		double dec = Math.toRadians(decDegrees);
		double raPole = Math.toRadians(pole[0]);
		double decPole = Math.toRadians(pole[1]);
		double dRa = ra - raPole;

		double sinB = Math.sin(dec) * Math.sin(decPole) + Math.cos(dec) * Math.cos(decPole) * Math.cos(dRa);
		double b = Math.asin(Math.max(-1.0, Math.min(1.0, sinB)));
		double y = Math.cos(dec) * Math.sin(dRa);
		double x = Math.sin(dec) * Math.cos(decPole) - Math.cos(dec) * Math.sin(decPole) * Math.cos(dRa);
		double l = pole[2] - Math.toDegrees(Math.atan2(y, x));
		l = ((l % 360.0) + 360.0) % 360.0;
		return new GalacticCoordinates(l, Math.toDegrees(b));
	}
}
