/* Stand-in for the archive framework's Coordinates2D: a position on the sky as longitude and latitude. */
package esac.archive.absi.modules.common.querybean.geometry.coordinatesystems;

import java.io.Serializable;

public abstract class Coordinates2D implements Serializable {
	private static final long serialVersionUID = 1L;

	public abstract Angle getLongitude();

	public abstract Angle getLatitude();

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(" + getLongitude() + ", " + getLatitude() + ")";
	}
}
