/* Stand-in for the older HEALPix Java library's SpatialVector: the unit vector of a longitude and latitude. */
package healpix.tools;

import healpix.essentials.Vec3;

public class SpatialVector extends Vec3 {

	/** The unit vector pointing at the given longitude and latitude, both in degrees. */
	public SpatialVector(double lonDegrees, double latDegrees) {
		super(Math.cos(Math.toRadians(latDegrees)) * Math.cos(Math.toRadians(lonDegrees)),
				Math.cos(Math.toRadians(latDegrees)) * Math.sin(Math.toRadians(lonDegrees)),
				Math.sin(Math.toRadians(latDegrees)));
	}
}
