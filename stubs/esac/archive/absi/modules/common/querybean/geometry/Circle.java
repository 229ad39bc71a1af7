/* Stand-in for the archive framework's Circle: a cone on the sky given by its centre and radius. */
package esac.archive.absi.modules.common.querybean.geometry;

import esac.archive.absi.modules.common.querybean.geometry.coordinatesystems.Angle;
import esac.archive.absi.modules.common.querybean.geometry.coordinatesystems.Coordinates2D;

public class Circle implements IShape {
	private static final long serialVersionUID = 1L;

	private final Coordinates2D center;
	private final Angle radius;

	public Circle(Coordinates2D center, Angle radius) {
		this.center = center;
		this.radius = radius;
	}

	public Coordinates2D getCenter() {
		return center;
	}

	public Angle getRadius() {
		return radius;
	}

	@Override
	public String toString() {
		return "CIRCLE(" + center + ", " + radius + ")";
	}
}
