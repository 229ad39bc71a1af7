/* Stand-in for the archive framework's sky-coordinates AngleUnit. */
package esac.archive.absi.modules.common.skycoords;

public enum AngleUnit {
	RADIANS, DEGREES, ARCMINUTES, ARCSECONDS, HOURS, MINUTES, SECONDS
}
