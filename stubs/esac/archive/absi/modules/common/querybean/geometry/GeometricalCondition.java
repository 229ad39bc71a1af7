/* Stand-in for the archive framework's GeometricalCondition: a search filter on a region of the sky. */
package esac.archive.absi.modules.common.querybean.geometry;

import esac.archive.absi.modules.common.querybean.Condition;

public class GeometricalCondition extends Condition {
	private static final long serialVersionUID = 1L;

	private final IShape shape;

	public GeometricalCondition(IShape shape) {
		this.shape = shape;
	}

	public IShape getShape() {
		return shape;
	}

	@Override
	public String toString() {
		return "(INSIDE " + shape + ")";
	}
}
