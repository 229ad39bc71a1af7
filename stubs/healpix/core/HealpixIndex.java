/* Stand-in for the older HEALPix Java library's HealpixIndex, over healpix.essentials.HealpixBase. */
package healpix.core;

import healpix.essentials.HealpixBase;
import healpix.essentials.Scheme;
import healpix.tools.SpatialVector;

public class HealpixIndex {

	private final HealpixBase base;

	public HealpixIndex(int nside, Scheme scheme) throws Exception {
		base = new HealpixBase(nside, scheme);
	}

	/** The RING pixel holding the vector. */
	public long vec2pix_ring(SpatialVector vector) throws Exception {
		long pixel = base.vec2pix(vector);
		return base.getScheme() == Scheme.RING ? pixel : base.nest2ring(pixel);
	}

	/** The NESTED pixel holding the vector. */
	public long vec2pix_nest(SpatialVector vector) throws Exception {
		long pixel = base.vec2pix(vector);
		return base.getScheme() == Scheme.NESTED ? pixel : base.ring2nest(pixel);
	}
}
