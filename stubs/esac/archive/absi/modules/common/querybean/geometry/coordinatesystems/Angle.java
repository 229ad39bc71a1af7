/* Stand-in for the archive framework's Angle: a value with its unit, converted in place. */
package esac.archive.absi.modules.common.querybean.geometry.coordinatesystems;

import java.io.Serializable;

public class Angle implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Angle units with their size in degrees; hours, minutes and seconds are time angles (24h = 360 deg). */
	public enum Unit {
		RADIANS(180.0 / Math.PI), DEGREES(1.0), ARCMINUTES(1.0 / 60), ARCSECONDS(1.0 / 3600),
		HOURS(15.0), MINUTES(15.0 / 60), SECONDS(15.0 / 3600);

		private final double degrees;

		Unit(double degrees) {
			this.degrees = degrees;
		}
	}

	private double value;
	private Unit unit;

	public Angle(double value, Unit unit) {
		if (unit == null) {
			throw new IllegalArgumentException("Angle unit is null");
		}
		this.value = value;
		this.unit = unit;
	}

	public double getValue() {
		return value;
	}

	public Unit getUnit() {
		return unit;
	}

	/** Expresses this angle in the given unit. */
	public void convertToUnits(Unit newUnit) {
		if (newUnit == unit) {
			return;
		}
		if (newUnit == Unit.RADIANS) {
			value = Math.toRadians(value * unit.degrees);
		} else if (unit == Unit.RADIANS) {
			value = Math.toDegrees(value) / newUnit.degrees;
		} else {
			value = value * unit.degrees / newUnit.degrees;
		}
		unit = newUnit;
	}

	@Override
	public String toString() {
		return value + " " + unit;
	}
}
